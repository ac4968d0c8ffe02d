/*
 * Fills layout_item_wallet_qa rows with each QABean's question as plain text and its answer parsed
 * as HTML by Html.fromHtml.
 */
package com.km.nationalcard.ui.me.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.km.nationalcard.R;
import com.km.nationalcard.adapter.MyBaseAdapter;
import com.km.nationalcard.bean.QABean;

import java.util.List;

/**
 * The wallet's questions and answers; the answer's markup is rendered.
 */
public class QaAdapter extends MyBaseAdapter<QABean> {
    public QaAdapter(Context context, List<QABean> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A row passed back by the list is rebound rather than inflated again.
        if (view == null) view = View.inflate(getContext(), R.layout.layout_item_wallet_qa, null);
        // A missing answer is replaced by "" before parsing, so fromHtml never receives null.
        QABean bean = getItem(position);
        ((TextView) view.findViewById(R.id.tvQuestion)).setText(bean.getQuestion());
        ((TextView) view.findViewById(R.id.tvAnwser)).setText(Html.fromHtml(bean.getAnswer() == null ? "" : bean.getAnswer()));
        return view;
    }
}
