package com.km.nationalcard.utils.keyboard.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/** The panel under the input row that shows one function view at a time (emoticons or apps). */
public class FuncLayout extends FrameLayout {
    private final List<OnFuncKeyBoardListener> listeners = new ArrayList<>();

    public FuncLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addListener(OnFuncKeyBoardListener l) {
        listeners.add(l);
    }

    /** Shows child, or closes the panel when child is already shown. */
    public void toggle(View child) {
        boolean open = getVisibility() != VISIBLE || child.getVisibility() != VISIBLE;
        for (int i = 0; i < getChildCount(); i++) getChildAt(i).setVisibility(getChildAt(i) == child ? VISIBLE : GONE);
        if (open) {
            setVisibility(VISIBLE);
            for (OnFuncKeyBoardListener l : listeners) l.OnFuncPop(getHeight());
        } else {
            close();
        }
    }

    public void close() {
        if (getVisibility() == GONE) return;
        setVisibility(GONE);
        for (OnFuncKeyBoardListener l : listeners) l.OnFuncClose();
    }

    public interface OnFuncKeyBoardListener {
        void OnFuncPop(int height);

        void OnFuncClose();
    }
}
