/*
 * Fills layout_item_fanp_buy_record rows from FANPBean items with the ticket count followed by 张,
 * the formatted dynamic value, the validity text and a status label taken from the order status. A
 * row that is passed in is reused; otherwise a new one is inflated.
 */
package com.km.nationalcard.ui.fan.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.km.nationalcard.R;
import com.km.nationalcard.adapter.MyBaseAdapter;
import com.km.nationalcard.ui.fan.bean.FANPBean;
import com.km.nationalcard.utils.Arith;

import java.util.List;

public class FANPBuyRecordAdapter extends MyBaseAdapter<FANPBean> {
    public FANPBuyRecordAdapter(Context context, List<FANPBean> list) {
        super(context, list);
    }

    @SuppressLint("StringFormatInvalid")
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = View.inflate(getContext(), R.layout.layout_item_fanp_buy_record, null);
        }
        TextView tvFANPNum = view.findViewById(R.id.tvFANPNum);
        TextView tvProfitStatu = view.findViewById(R.id.tvProfitStatu);
        TextView tvUseValue = view.findViewById(R.id.tvUseValue);
        TextView tvTermOfValidity = view.findViewById(R.id.tvFANPTermOfValidity);

        FANPBean bean = getItem(i);
        // String concatenation turns the count into text, so a count of 3 shows as 3张.
        tvFANPNum.setText(bean.getTicketNum() + "张");
        tvUseValue.setText(Arith.numberFormatPower(bean.getDynamicValue()));
        tvTermOfValidity.setText(bean.getTermOfValidity());

        // Status 1 gives 收益中 and 2 gives 已失效. Any other value, including 0 or an unknown code,
        // falls through to 等待生效, so every row gets a label.
        if (bean.getOrderStatus() == 1) {
            tvProfitStatu.setText("收益中");
        } else if (bean.getOrderStatus() == 2) {
            tvProfitStatu.setText("已失效");
        } else {
            tvProfitStatu.setText("等待生效");
        }
        return view;
    }
}
