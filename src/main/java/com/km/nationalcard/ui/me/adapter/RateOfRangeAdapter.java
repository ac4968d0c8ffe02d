/*
 * Binds each RateRangeBean to a layout_item_power_price row: the add time parsed from server text
 * and shown as a day, the power price, and the day's gain as a signed percentage coloured by its
 * sign.
 */
package com.km.nationalcard.ui.me.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.km.nationalcard.R;
import com.km.nationalcard.adapter.MyBaseAdapter;
import com.km.nationalcard.bean.RateRangeBean;
import com.km.nationalcard.utils.Arith;
import com.km.nationalcard.utils.DateUtil;

import java.math.BigDecimal;
import java.util.List;

/**
 * The power price by day: the day, the price and its change from the day before (up orange, down
 * green).
 */
public class RateOfRangeAdapter extends MyBaseAdapter<RateRangeBean> {
    public RateOfRangeAdapter(Context context, List<RateRangeBean> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) view = View.inflate(getContext(), R.layout.layout_item_power_price, null);
        RateRangeBean bean = getItem(position);
        ((TextView) view.findViewById(R.id.tvTime)).setText(DateUtil.DateToString(DateUtil.StringTolong(bean.getAddTime()), "yyyy-MM-dd"));
        ((TextView) view.findViewById(R.id.tvPrice)).setText(Arith.numberFormatPower(bean.getBalanceToCurrency()));
        TextView tvGain = view.findViewById(R.id.tvGain);
        // The gain is held as a fraction and multiplied by 100 for percent: 0.0123 becomes 1.2300,
        // which then goes through numberFormatRMB and gets "%" appended.
        BigDecimal gain = bean.getGain().multiply(BigDecimal.valueOf(100));
        tvGain.setText((gain.signum() >= 0 ? "+" : "") + Arith.numberFormatRMB(gain) + "%");
        // A gain of exactly zero takes the "+" prefix and the same colour as a rise.
        tvGain.setTextColor(Color.parseColor(gain.signum() >= 0 ? "#F26500" : "#1AAD19"));
        return view;
    }
}
