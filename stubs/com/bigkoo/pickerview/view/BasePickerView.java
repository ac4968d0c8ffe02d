// Stand-in for Android-PickerView's BasePickerView (com.contrarywind, not served): a list of
// choices laid over the decor view (or the activity's window), one row per choice with its text;
// tapping a row chooses it and closes the picker. Cancel closes it without choosing.
package com.bigkoo.pickerview.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;

public abstract class BasePickerView {
    protected final Context context;
    protected ViewGroup decorView;
    private FrameLayout root;

    protected BasePickerView(Context context, ViewGroup decorView) {
        this.context = context;
        this.decorView = decorView;
    }

    /** The rows' texts. */
    protected abstract List<String> items();

    /** Row i was chosen. */
    protected abstract void choose(int i, View row);

    public void show() {
        ViewGroup parent = decorView;
        Context c = context;
        while (parent == null && c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
        if (parent == null && c instanceof Activity) parent = (ViewGroup) ((Activity) c).getWindow().getDecorView();
        if (parent == null || isShowing()) return;
        root = new FrameLayout(context);
        root.setBackgroundColor(0x7F000000);
        root.setClickable(true);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackgroundColor(Color.WHITE);
        TextView cancel = row("取消");
        cancel.setOnClickListener(v -> dismiss());
        box.addView(cancel);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        List<String> texts = items();
        for (int i = 0; i < texts.size(); i++) {
            final int at = i;
            TextView r = row(texts.get(i));
            r.setOnClickListener(v -> {
                dismiss();
                choose(at, v);
            });
            list.addView(r);
        }
        ScrollView scroll = new ScrollView(context);
        scroll.addView(list);
        box.addView(scroll, new LinearLayout.LayoutParams(-1, (int) (240 * context.getResources().getDisplayMetrics().density)));
        root.addView(box, new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM));
        parent.addView(root, new ViewGroup.LayoutParams(-1, -1));
    }

    public void show(boolean withAnim) {
        show();
    }

    public void dismiss() {
        if (root != null && root.getParent() instanceof ViewGroup) ((ViewGroup) root.getParent()).removeView(root);
        root = null;
    }

    public boolean isShowing() {
        return root != null && root.getParent() != null;
    }

    public void setKeyBackCancelable(boolean cancelable) {
    }

    private TextView row(String text) {
        TextView t = new TextView(context);
        t.setText(text);
        t.setGravity(Gravity.CENTER);
        t.setTextSize(18);
        t.setMinHeight((int) (44 * context.getResources().getDisplayMetrics().density));
        return t;
    }
}
