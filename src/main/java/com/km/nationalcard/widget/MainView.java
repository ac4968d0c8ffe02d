/*
 * A tab screen layout holding three tab buttons, a scroll-controlled ViewPager and an action bar
 * strip that slides in and out. initModule must run before any other method, since all of them
 * read the views it looks up; calling them earlier throws NullPointerException. Callers attach one
 * click listener to every tab and a page listener to the pager. They then keep the highlighted
 * button in step with the page through setButtonColor.
 */
package com.km.nationalcard.widget;

import android.content.Context;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.km.nationalcard.R;

public class MainView extends RelativeLayout {
    private ScrollControlViewPager mViewContainer;
    private int[] mBtnListID;
    private FrameLayout[] mBtnList; //タブのボタンのリスト

    private LinearLayout actionbar_layout_tmp;//アクションバーレイアウト


    public MainView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initModule() {
        // The order of this array fixes the tab indices 0 to 2 used by setButtonColor.
        mBtnListID = new int[]{R.id.fltMsgBtn, R.id.fltKeepowerBtn, R.id.fltMeBtn};
        mBtnList = new FrameLayout[mBtnListID.length];
        for (int i = 0; i < mBtnListID.length; i++) {
            mBtnList[i] = (FrameLayout) findViewById(mBtnListID[i]);
        }
        mViewContainer = (ScrollControlViewPager) findViewById(R.id.main_view_continer);
        actionbar_layout_tmp = (LinearLayout) findViewById(R.id.actionbar_layout_tmp);
        // The first tab starts out selected.
        mBtnList[0].setSelected(true);
    }

    //アクションバーをスライドアニメーションで表示/非表示
    public void setTabVisibility(Context context, boolean keepowerStatus) {
        // Y values are fractions of the bar's own height: showing slides up from one height below,
        // hiding slides down by one height; 0 is VISIBLE and 8 is GONE.
        if (keepowerStatus) {
            actionbar_layout_tmp.startAnimation(moveToView(0.0f, 0.0f, 1.0f, 0.0f));
            actionbar_layout_tmp.setVisibility(0);
        } else {
            actionbar_layout_tmp.startAnimation(moveToView(0.0f, 0.0f, 0.0f, 1.0f));
            actionbar_layout_tmp.setVisibility(8);
        }
    }

    //自身のサイズを基準とした移動アニメーション
    public TranslateAnimation moveToView(float fX, float tX, float fY, float tY) {
        final TranslateAnimation moveView = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, fX, TranslateAnimation.RELATIVE_TO_SELF, tX,
                TranslateAnimation.RELATIVE_TO_SELF, fY, TranslateAnimation.RELATIVE_TO_SELF, tY);
        moveView.setDuration(250);
        return moveView;
    }


    @Override
    public void setOnClickListener(View.OnClickListener onClickListener) {
        for (int i = 0; i < mBtnListID.length; i++) {
            mBtnList[i].setOnClickListener(onClickListener);
        }
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // Listeners are added, not replaced, so repeated calls accumulate.
        mViewContainer.addOnPageChangeListener(listener);
    }

    public void setViewPagerAdapter(FragmentPagerAdapter adapter) {
        mViewContainer.setAdapter(adapter);
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        mViewContainer.setCurrentItem(item, smoothScroll);
    }

    public void setButtonColor(int id) {
        for (int i = 0; i < mBtnListID.length; i++) {
            // The argument is a tab index, not a view id; e.g. 2 selects the third button and
            // clears the others, and an out-of-range value clears all.
            if (id == i) {
                mBtnList[i].setSelected(true);
            } else {
                mBtnList[i].setSelected(false);
            }
        }
    }

}
