/*
 * Shows question-and-answer pairs from QABean items in layout_qa_three rows. A row that is passed
 * in is reused; otherwise one is inflated.
 */
package com.km.nationalcard.ui.fan.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.km.nationalcard.R;
import com.km.nationalcard.adapter.MyBaseAdapter;
import com.km.nationalcard.bean.QABean;

import java.util.List;

public class QaAdapterThree extends MyBaseAdapter<QABean> {
    public QaAdapterThree(Context context, List<QABean> list) {
        super(context, list);
    }

    @SuppressLint("StringFormatInvalid")
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = View.inflate(getContext(), R.layout.layout_qa_three, null);
        }

        TextView tvQuestion = view.findViewById(R.id.tvQuestion);
        TextView tvAnwser = view.findViewById(R.id.tvAnwser);


        QABean bean = getItem(i);


        tvQuestion.setText(bean.getQuestion());
        // Only the answer is passed through Html.fromHtml, so its markup is rendered as styled
        // text. The question is set as plain text, and any tags in it would appear literally.
        tvAnwser.setText(Html.fromHtml(bean.getAnswer()));
        return view;
    }
}
