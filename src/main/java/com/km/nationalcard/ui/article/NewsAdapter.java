/*
 * Binds NewsBean items to list rows built from layout_item_news, showing title, subtitle and start
 * time, plus a banner image only when the item has a banner URL. getView reuses the row it is
 * handed when there is one, or inflates a new one, and then writes the item's fields into the
 * child views it looks up.
 */
package com.km.nationalcard.ui.article;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hy.frame.util.HyUtil;
import com.hy.frame.widget.RoundImageView;
import com.km.nationalcard.R;
import com.km.nationalcard.adapter.MyBaseAdapter;
import com.km.nationalcard.bean.NewsBean;
import com.km.nationalcard.utils.ComUtil;

import java.util.List;

public class NewsAdapter extends MyBaseAdapter<NewsBean> {
    public NewsAdapter(Context context, List<NewsBean> list) {
        super(context, list);
    }

    @SuppressLint("StringFormatInvalid")
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = View.inflate(getContext(), R.layout.layout_item_news, null);
        }
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        TextView tvTime = view.findViewById(R.id.tvTime);
        TextView tvSubTitle = view.findViewById(R.id.tvSubTitle);
        RoundImageView imageView = view.findViewById(R.id.imageBanner);
        NewsBean bean = getItem(i);
        tvTitle.setText(bean.getTitle());
        tvSubTitle.setText(bean.getSubtitle());
        tvTime.setText(bean.getStartTime());
        // Both branches set visibility because a reused row may still hold an earlier item's
        // state. An item with no banner URL hides the image with GONE, so the image takes no
        // space.
        if (HyUtil.INSTANCE.isNoEmpty(bean.getBannerUrl())) {
            imageView.setVisibility(View.VISIBLE);
            ComUtil.Companion.displayImage(imageView, bean.getBannerUrl());
        } else {
            imageView.setVisibility(View.GONE);
        }
        return view;
    }
}
