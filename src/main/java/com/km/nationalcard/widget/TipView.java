/*
 * Builds a horizontal row of white-on-dark text entries and shows it as soon as Builder.create()
 * runs. It wraps the row in a full-size FrameLayout cover that is added to the anchor ViewGroup.
 * The row is placed at a screen point converted into the anchor's coordinates. Tapping an entry or
 * the cover removes the cover and calls the listener's dismiss(). An entry tap also reports its
 * title and its index in the builder's item list. There is no separate show call, and each
 * create() adds another cover.
 */
package com.km.nationalcard.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The long-press menu of a chat bubble: a dark row of entries laid over the anchor at a screen
 * point. A tap on an entry reports its title and position (the order of addItem); a tap beside it
 * closes the menu.
 */
public class TipView extends LinearLayout {
    /**
     * Fills the anchor and takes taps that miss the row; removing it from its parent is what
     * closes the menu.
     */
    private final FrameLayout cover;

    private TipView(final Builder b) {
        super(b.context);
        setOrientation(HORIZONTAL);
        setBackgroundColor(0xEE333333);
        cover = new FrameLayout(b.context);
        cover.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap beside the row closes the menu without an onItemClick.
                dismiss(b.listener);
            }
        });
        for (int i = 0; i < b.items.size(); i++) {
            final int position = i;
            final String title = b.items.get(i).getTitle();
            TextView tv = new TextView(b.context);
            tv.setText(title);
            tv.setTextColor(Color.WHITE);
            tv.setGravity(Gravity.CENTER);
            int pad = (int) (12 * getResources().getDisplayMetrics().density);
            tv.setPadding(pad, pad / 2, pad, pad / 2);
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The menu is closed, with listener.dismiss(), before onItemClick is called,
                    // so the listener sees dismiss first.
                    dismiss(b.listener);
                    if (b.listener != null) b.listener.onItemClick(title, position);
                }
            });
            addView(tv);
        }
        int[] at = new int[2];
        b.anchor.getLocationOnScreen(at);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The screen x becomes an anchor-relative margin, then shifts left by a sixth of the
        // screen width and is clamped at 0. On a 1080-px screen with the anchor at x 0 and a touch
        // at 500, the margin is 500 − 180 = 320.
        lp.leftMargin = Math.max(0, b.x - at[0] - getResources().getDisplayMetrics().widthPixels / 6);
        // The row's top edge lands at the touch point. A touch above the anchor is clamped to its
        // top.
        lp.topMargin = Math.max(0, b.y - at[1]);
        cover.addView(this, lp);
        b.anchor.addView(cover, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void dismiss(OnItemClickListener listener) {
        // A second tap after closing finds no parent and returns, so listener.dismiss() is never
        // called twice.
        if (cover.getParent() == null) return;
        ((ViewGroup) cover.getParent()).removeView(cover);
        if (listener != null) listener.dismiss();
    }

    public interface OnItemClickListener {
        void onItemClick(String item, int position);

        void dismiss();
    }

    public static class Builder {
        private final Context context;
        private final ViewGroup anchor;
        private final int x;
        private final int y;
        private final List<TipItem> items = new ArrayList<>();
        private OnItemClickListener listener;

        public Builder(Context context, ViewGroup anchor, int x, int y) {
            this.context = context;
            this.anchor = anchor;
            this.x = x;
            this.y = y;
        }

        public Builder addItem(TipItem item) {
            items.add(item);
            return this;
        }

        public Builder setOnItemClickListener(OnItemClickListener listener) {
            this.listener = listener;
            return this;
        }

        /** Builds the menu and shows it. */
        public TipView create() {
            // Construction itself attaches the menu to the anchor.
            return new TipView(this);
        }
    }
}
