/*
 * Binds PowerRecordBean transactions to item_power_record rows with a type name looked up in a
 * transaction-type table, the date, a description taken from the record's JSON remarks, and an
 * amount. Which amount field is shown depends on the pos given at construction. Negative amounts
 * are drawn in red and all others in black.
 */
package com.km.nationalcard.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.hy.frame.util.HyUtil;
import com.km.nationalcard.R;
import com.km.nationalcard.bean.PowerRecordBean;
import com.km.nationalcard.bean.TransactionType;
import com.km.nationalcard.utils.Arith;
import com.km.nationalcard.utils.ComUtil;

import java.math.BigDecimal;
import java.util.List;

public class PowerRecordAdapter extends MyBaseAdapter<PowerRecordBean> {
    /**
     * Selects the amount column: 0 uses getCost, 1 uses getCostLock, and 2 and 3 both use
     * getTotalCost.
     */
    int pos;

    Typeface typeFace;

    Context context;

    public PowerRecordAdapter(Context context, List<PowerRecordBean> list, int pos) {
        super(context, list);
        this.pos=pos;
        this.context=context;

        typeFace = Typeface.createFromAsset(context.getAssets(), "fonts/DIN-Alternate-Bold.ttf");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView==null){
            convertView = View.inflate(getContext(), R.layout.item_power_record,null);
        }
        TextView tvType=convertView.findViewById(R.id.tvRedPacket);
        TextView tvRemark=convertView.findViewById(R.id.tvNickname);
        TextView tvDate=convertView.findViewById(R.id.tvDate);
        TextView tvValue=convertView.findViewById(R.id.tvValue);

        tvValue.setTypeface(typeFace);
        PowerRecordBean data=getItem(position);

        // Black is reset first, so a recycled row that was red for a negative amount goes back to
        // black for a non-negative one.
        tvValue.setTextColor(context.getResources().getColor(R.color.black));
        // The type table is fetched from ComUtil for every row, and getType is the lookup key into
        // getTransaction_type(). When the table is null, the type text is left as it was.
        TransactionType transationType= ComUtil.Companion.getTransationType(context);
        if (transationType!=null){
            tvType.setText(transationType.getTransaction_type().get(data.getType()));
        }
        tvDate.setText(data.getTransactionDate());
        if(pos==0) {
            tvValue.setText(Arith.numberFormat3(data.getCost()));
            // compareTo is used rather than equals, so scale does not matter: -0.50 is below zero
            // and turns red, while 0.00 stays black.
            if(data.getCost().compareTo(BigDecimal.ZERO)<0)
                tvValue.setTextColor(context.getResources().getColor(R.color.txt_red));
        }else if(pos==1){
            tvValue.setText(Arith.numberFormat3(data.getCostLock()));
            if(data.getCostLock().compareTo(BigDecimal.ZERO)<0)
                tvValue.setTextColor(context.getResources().getColor(R.color.txt_red));
        }else if(pos==2){
            tvValue.setText(Arith.numberFormat3(data.getTotalCost()));
            if(data.getTotalCost().compareTo(BigDecimal.ZERO)<0)
                tvValue.setTextColor(context.getResources().getColor(R.color.txt_red));
        }else if(pos==3){
            tvValue.setText(Arith.numberFormat3(data.getTotalCost()));
            if(data.getTotalCost().compareTo(BigDecimal.ZERO)<0)
                tvValue.setTextColor(context.getResources().getColor(R.color.txt_red));
        }
        // Cleared first; non-empty remarks are parsed by fastjson as a JSON object, and its
        // describeCn string is shown. A remark that is not a valid JSON object makes parseObject
        // throw.
        tvRemark.setText("");
        if (HyUtil.INSTANCE.isNoEmpty(data.getRemarks())) {
            tvRemark.setText(JSON.parseObject(data.getRemarks()).getString("describeCn"));
        }
        return convertView;
    }
}
