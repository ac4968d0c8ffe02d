package com.km.nationalcard.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The pages of the main screen (MainView). Only the tab buttons change the page: a swipe is left
 * to the page's own content (lists, banners), so the pager itself never scrolls by touch.
 */
public class ScrollControlViewPager extends ViewPager {

    public ScrollControlViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
