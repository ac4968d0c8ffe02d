/*
 * A ViewPager with a switch for swiping. While scrollable is false, both touch hooks return false
 * without calling the superclass, so the pager neither starts nor follows a drag and touches go on
 * to its children. setCurrentItem is not affected.
 */
package com.km.nationalcard.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be turned off (setScrollable(false)); pages still change from
 * code.
 */
public class CustomNotScrollViewPager extends ViewPager {
    private boolean scrollable = true;

    public CustomNotScrollViewPager(Context context) {
        super(context);
    }

    public CustomNotScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean getScrollable() {
        return scrollable;
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The && stops before super when swiping is off, so the pager's drag tracking receives no
        // events at all.
        return scrollable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollable && super.onTouchEvent(ev);
    }
}
