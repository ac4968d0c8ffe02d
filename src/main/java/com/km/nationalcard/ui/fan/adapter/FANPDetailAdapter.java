/*
 * Renders account-record rows from layout_item_power_balance. Each row shows either an empty-list
 * placeholder or one record with its type label, date and signed amount. The constructor loads the
 * DIN font and keeps the context. Each getView call applies that font to the amount and fetches
 * the transaction-type table through ComUtil, which names records that have no remark.
 */
package com.km.nationalcard.ui.fan.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.km.nationalcard.R;
import com.km.nationalcard.adapter.MyBaseAdapter;
import com.km.nationalcard.bean.TransactionType;
import com.km.nationalcard.ui.fan.bean.AccountRecordBean;
import com.km.nationalcard.utils.Arith;
import com.km.nationalcard.utils.ComUtil;
import com.km.nationalcard.utils.CommUtil;
import com.km.nationalcard.utils.DateUtil;

import java.math.BigDecimal;
import java.util.List;

public class FANPDetailAdapter extends MyBaseAdapter<AccountRecordBean> {
    Typeface typeFace;
    Context context;

    public FANPDetailAdapter(Context context, List<AccountRecordBean> list) {
        super(context, list);
        // The font is read from assets once here and shared by all rows, so it is not reloaded for
        // each row.
        typeFace = Typeface.createFromAsset(context.getAssets(), "fonts/DIN-Alternate-Bold.ttf");
        this.context=context;
    }

    @SuppressLint("StringFormatInvalid")
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = View.inflate(getContext(), R.layout.layout_item_power_balance, null);
        }
        LinearLayout layDta = view.findViewById(R.id.layDta);
        LinearLayout layNoData = view.findViewById(R.id.layNoData);
        View viewLine = view.findViewById(R.id.viewLine);


        TextView tvType = view.findViewById(R.id.tvType);
        TextView tvTime = view.findViewById(R.id.tvTime);
        TextView tvAmount =  view.findViewById(R.id.tvAmount);
        tvAmount.setTypeface(typeFace);
        TransactionType tp = ComUtil.Companion.getTransationType(context);

        AccountRecordBean recordBean = getItem(position);
        // A record whose empty value is 100 acts as the placeholder marker, and only layNoData
        // shows. Both branches set all three visibilities because rows are reused.
        if (recordBean.getEmpty() == 100) {
            layDta.setVisibility(View.GONE);
            layNoData.setVisibility(View.VISIBLE);
            viewLine.setVisibility(View.GONE);
        } else {
            layDta.setVisibility(View.VISIBLE);
            layNoData.setVisibility(View.GONE);
            viewLine.setVisibility(View.VISIBLE);

            // A non-empty remark takes precedence. Otherwise the label comes from the
            // transaction-type table, looked up by the record's log type.
            if (CommUtil.isEmpty(recordBean.getRemark())) {
                tvType.setText(tp.getTransaction_type().get(recordBean.getLogType()));
            } else {
                tvType.setText(recordBean.getRemark());
            }

            // createTime is parsed to a long and reformatted as a date only, so the time of day is
            // not shown.
            tvTime.setText(DateUtil.DateToString(DateUtil.StringTolong(recordBean.getCreateTime()), "yyyy-MM-dd"));
            tvAmount.setText(Arith.numberFormatPower(recordBean.getIncWallet1()));
            tvAmount.setTextColor(getContext().getResources().getColor(R.color.black));
            // Zero counts as a gain: an amount of 0 gets the "+" prefix and the fixed hex color.
            // An amount below zero is shown in black with the formatter's own text.
            if (recordBean.getIncWallet1().compareTo(BigDecimal.ZERO) >= 0) {
                tvAmount.setTextColor(Color.parseColor("#F26500"));
                tvAmount.setText("+" + Arith.numberFormatPower(recordBean.getIncWallet1()));
            } else {
                tvAmount.setTextColor(getContext().getResources().getColor(R.color.black));
                tvAmount.setText(Arith.numberFormatPower(recordBean.getIncWallet1()));
            }
        }
        return view;
    }
}
