/*
 * A horizontal strip of one TextView per pager page, built by setupWithViewPager from the
 * adapter's titles. The strip registers itself as the pager's page listener, so each page change
 * recolours the tabs and redraws the bottom line under the selected one. Height, padding, text
 * size and colours are read only while tabs are built or coloured, so those setters must run
 * before setupWithViewPager. Line width, height and colour apply at the next draw. The scroll
 * callbacks are empty, so the line jumps between tabs rather than sliding.
 */
package com.km.nationalcard.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab strip over a ViewPager: one tab per page title, the selected tab in the select colour with a
 * bottom line under it; a tab click turns the pager to its page.
 */
public class ModifyTabLayout extends LinearLayout implements ViewPager.OnPageChangeListener {
    /**
     * The line colour stays Paint's default black until setBottomLineHeightBgResId is called.
     */
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager pager;
    private int viewHeight, bottomLineWidth, bottomLineHeight, paddingLeft, paddingRight;
    private float textSize = 14f;
    /**
     * These are colour values, not resource ids; the default 0 is fully transparent.
     */
    private int colorSelect, colorUnSelect;
    private int selected;

    public ModifyTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // A LinearLayout normally skips onDraw when it has no background, and the bottom line is
        // painted there.
        setWillNotDraw(false);
    }

    public void setViewHeight(int height) {
        viewHeight = height;
    }

    public void setBottomLineWidth(int width) {
        bottomLineWidth = width;
    }

    public void setBottomLineHeight(int height) {
        bottomLineHeight = height;
    }

    public void setBottomLineHeightBgResId(int colorRes) {
        linePaint.setColor(ContextCompat.getColor(getContext(), colorRes));
    }

    public void setItemInnerPaddingLeft(int padding) {
        paddingLeft = padding;
    }

    public void setItemInnerPaddingRight(int padding) {
        paddingRight = padding;
    }

    public void setTextSize(float size) {
        textSize = size;
    }

    public void setmTextColorSelect(int color) {
        colorSelect = color;
    }

    public void setmTextColorUnSelect(int color) {
        colorUnSelect = color;
    }

    public void setupWithViewPager(ViewPager viewPager) {
        pager = viewPager;
        // Old tabs are removed first, so a second call rebuilds the strip from the adapter.
        removeAllViews();
        // Without an adapter the strip has no tabs, and onDraw then draws nothing.
        int count = viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            final int page = i;
            TextView tab = new TextView(getContext());
            tab.setText(viewPager.getAdapter().getPageTitle(i));
            // The size is taken in sp, e.g. the default 14 is 14sp.
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(paddingLeft, 0, paddingRight, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(page);
                }
            });
            // A viewHeight of 0 or less lets each tab fill the strip's height.
            addView(tab, new LayoutParams(LayoutParams.WRAP_CONTENT, viewHeight > 0 ? viewHeight : LayoutParams.MATCH_PARENT));
        }
        viewPager.addOnPageChangeListener(this);
        // No page-change event arrives for the page already showing, so it is coloured here
        // directly.
        onPageSelected(viewPager.getCurrentItem());
    }

    @Override
    public void onPageSelected(int position) {
        selected = position;
        // Every child is a tab built in setupWithViewPager, so the cast holds only while nothing
        // else is added to the strip.
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == position ? colorSelect : colorUnSelect);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = getChildAt(selected);
        // There is no line before tabs exist or while bottomLineHeight is 0, its default.
        if (tab == null || bottomLineHeight <= 0) {
            return;
        }
        float center = (tab.getLeft() + tab.getRight()) / 2f;
        // The line is centred under the tab, using the given width or else the tab's own: a tab
        // from 100 to 260 with width 40 gives center 180 and a line from 160 to 200.
        float half = (bottomLineWidth > 0 ? bottomLineWidth : tab.getWidth()) / 2f;
        // The line rises bottomLineHeight pixels from the tab's bottom edge.
        canvas.drawRect(center - half, tab.getBottom() - bottomLineHeight, center + half, tab.getBottom(), linePaint);
    }

    /**
     * The page listener's scroll callbacks are left empty.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
