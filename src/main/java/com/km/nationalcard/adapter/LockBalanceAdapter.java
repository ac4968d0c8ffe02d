/*
 * Binds each PowerRecordBean to an item_lock_balance row that shows a name, credited and unlock
 * times, a bonus amount and a colored status label. getView reuses the recycled row when one is
 * offered and looks up its child views. It then writes every field from the item at that position,
 * so the texts and colors are set again on each bind.
 */
package com.km.nationalcard.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.km.nationalcard.R;
import com.km.nationalcard.bean.PowerRecordBean;
import com.km.nationalcard.utils.Arith;

import java.util.List;

public class LockBalanceAdapter extends MyBaseAdapter<PowerRecordBean> {

    Typeface typeFace;

    Context context;

    public LockBalanceAdapter(Context context, List<PowerRecordBean> list) {
        super(context, list);

        this.context = context;

        // The font is loaded once per adapter instead of in getView, so all rows share one
        // Typeface that is applied to the bonus text on every bind.
        typeFace = Typeface.createFromAsset(context.getAssets(), "fonts/DIN-Alternate-Bold.ttf");
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated, with no parent, only when no recycled view is offered; otherwise
        // the old row's views are overwritten below.
        if(convertView==null){
            convertView = View.inflate(getContext(), R.layout.item_lock_balance,null);
        }
        TextView tvName=convertView.findViewById(R.id.tvName);
        TextView tvInAccountTime=convertView.findViewById(R.id.tvInAccountTime);
        TextView tvUnlockTime=convertView.findViewById(R.id.tvUnlockTime);
        TextView tvBonus=convertView.findViewById(R.id.tvBonus);

        tvBonus.setTypeface(typeFace);

        TextView tvStatus=convertView.findViewById(R.id.tvStatus);
        PowerRecordBean lockBalanceBean=getItem(position);

        tvName.setText(lockBalanceBean.getName());
        tvInAccountTime.setText("入账时间"+lockBalanceBean.getCreateTime());
        tvUnlockTime.setText("解锁时间"+lockBalanceBean.getGivingTime());
        // The getEachBonus value is passed through Arith.numberFormat3 and shown with a leading
        // plus sign.
        tvBonus.setText("+"+ Arith.numberFormat3(lockBalanceBean.getEachBonus()));
        // Gray is set before the switch as the default color; status 0 changes it to red, and
        // status 1 sets gray again.
        tvStatus.setTextColor(getContext().getResources().getColor(R.color.text_gray));
        switch (lockBalanceBean.getStatus()){
            case 0:
                tvStatus.setText("未解锁");
                tvStatus.setTextColor(getContext().getResources().getColor(R.color.circle_red));
                break;
            case 1:
                tvStatus.setText("已入账");
                tvStatus.setTextColor(getContext().getResources().getColor(R.color.text_gray));
                break;
        }

        return convertView;
    }
}
