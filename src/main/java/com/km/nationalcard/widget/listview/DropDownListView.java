/*
 * Extends a ListView with pull-to-load. A touch that starts while the list's top is in view is
 * tracked. If it ends more than 40 dp lower, the listener's onDropDown is called and a progress
 * spinner in a header row is shown. The loading flag blocks further requests until the caller
 * calls onDropDownComplete, which hides the spinner. Every touch event still reaches ListView.
 */
package com.km.nationalcard.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * The message list: pulling it down while its top is shown asks the listener for older messages,
 * with a progress header until onDropDownComplete.
 */
public class DropDownListView extends ListView {
    private static final int PULL_DISTANCE_DP = 40;
    private final ProgressBar header;
    private OnDropDownListener listener;
    /**
     * -1 means the current gesture did not start at the top and is not tracked.
     */
    private float downY = -1;
    /**
     * Set when a load starts and cleared only by onDropDownComplete, so one slow load cannot be
     * asked for twice.
     */
    private boolean loading;
    private int offset;

    public DropDownListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        header = new ProgressBar(context);
        header.setVisibility(View.GONE);
        android.widget.FrameLayout frame = new android.widget.FrameLayout(context);
        frame.addView(header, new android.widget.FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // The spinner sits in a frame added as a header that cannot be selected. It takes position
        // 0 even while the spinner is hidden.
        addHeaderView(frame, null, false);
    }

    public void setOnDropDownListener(OnDropDownListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Counts as "at the top" when the first visible position is the header or the
                // first row after it.
                downY = getFirstVisiblePosition() <= getHeaderViewsCount() ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_UP:
                // Only the distance between down and up counts; no intermediate move events are
                // examined.
                float pulled = ev.getY() - downY;
                if (downY >= 0 && !loading && listener != null
                        && pulled > PULL_DISTANCE_DP * getResources().getDisplayMetrics().density) {
                    loading = true;
                    header.setVisibility(View.VISIBLE);
                    listener.onDropDown();
                }
                downY = -1;
                break;
        }
        // Returning the ListView result keeps normal scrolling and flinging working alongside the
        // pull check.
        return super.onTouchEvent(ev);
    }

    public void onDropDownComplete() {
        loading = false;
        header.setVisibility(View.GONE);
    }

    public int getHeaderHeight() {
        return header.getHeight();
    }

    /** How many older messages the last page added (the row kept in place). */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    public interface OnDropDownListener {
        void onDropDown();
    }
}
