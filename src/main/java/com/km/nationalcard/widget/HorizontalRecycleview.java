/*
 * A RecyclerView that claims each gesture from its parents at the press. It hands the gesture back
 * once the finger has moved further vertically than horizontally, so horizontal swipes stay here
 * while vertical ones can scroll an enclosing container.
 */
package com.km.nationalcard.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** A horizontal RecyclerView pager that keeps a horizontal swipe from its scrolling parents. */
public class HorizontalRecycleview extends RecyclerView {
    public HorizontalRecycleview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private float mDownX, mDownY;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
            // From the press on, parents may not intercept, so by default the whole gesture
            // belongs to this list.
            getParent().requestDisallowInterceptTouchEvent(true);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE
                && Math.abs(ev.getY() - mDownY) > Math.abs(ev.getX() - mDownX)) {
            // Compared with the press point, a move 30px down and 10px across lets the parent
            // intercept again.
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        return super.dispatchTouchEvent(ev);
    }
}
