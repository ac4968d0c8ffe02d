// Stand-in for CardSlideView's CardViewPager (com.crazysunj:cardslideview, not served): a ViewPager
// showing one view per item, made by the CardHandler; the current card is getCurrentIndex().
package com.crazysunj.cardslideview;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class CardViewPager extends ViewPager {
    public CardViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public <T> void bind(FragmentManager fm, final CardHandler<T> handler, final List<T> data) {
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return data.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                return view == o;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View v = handler.onBind(getContext(), data.get(position), position, 0);
                container.addView(v);
                return v;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object o) {
                container.removeView((View) o);
            }
        });
    }

    public int getCurrentIndex() {
        return getCurrentItem();
    }
}
