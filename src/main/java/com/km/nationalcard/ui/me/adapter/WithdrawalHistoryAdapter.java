/*
 * Binds each withdrawal or top-up record to a list row. The row view is reused when the list
 * passes one back and inflated otherwise, then the type label, time, signed amount and status text
 * are filled from the record at that position. The amount uses a font that the constructor loads
 * once from the app's assets. The type label comes from the lookup table that ComUtil returns for
 * the context.
 */
package com.km.nationalcard.ui.me.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.km.nationalcard.R;
import com.km.nationalcard.adapter.MyBaseAdapter;
import com.km.nationalcard.bean.TransactionType;
import com.km.nationalcard.bean.WithdrawalBean;
import com.km.nationalcard.utils.Arith;
import com.km.nationalcard.utils.ComUtil;

import java.math.BigDecimal;
import java.util.List;

public class WithdrawalHistoryAdapter extends MyBaseAdapter<WithdrawalBean> {
    Typeface typeFace;
    Context context;

    public WithdrawalHistoryAdapter(Context context, List<WithdrawalBean> mDatas) {
        super(context, mDatas);
        this.typeFace = Typeface.createFromAsset(context.getAssets(), "fonts/DIN-Alternate-Bold.ttf");
        this.context = context;
    }

    @SuppressLint("StringFormatInvalid")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (null == view) {
            view = View.inflate(getContext(), R.layout.layout_item_withdrawal_history, null);
        }
        TextView tv_type = (TextView) view.findViewById(R.id.tv_type);
        TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
        TextView tv_score = (TextView) view.findViewById(R.id.tv_score);
        TextView tvStatu = view.findViewById(R.id.tvStatu);
        // The table is fetched again for every row bound, and bean.getType() selects this record's
        // label from it.
        TransactionType data = ComUtil.Companion.getTransationType(context);
        tv_score.setTypeface(typeFace);
        WithdrawalBean bean = getItem(position);
        tv_type.setText(data.getTransaction_type().get(bean.getType()));
        tv_time.setText(bean.getCreateTime());
        tv_score.setText(Arith.numberFormatRMB(bean.getTransferMoney()));
        tv_score.setTextColor(getContext().getResources().getColor(R.color.black));
        // Zero and positive amounts are shown orange with a plus sign, so 12.5 becomes "+12.50"
        // and zero becomes "+0". Negative amounts stay black and keep the minus sign that
        // numberFormatRMB prints.
        if (bean.getTransferMoney().compareTo(BigDecimal.ZERO) >= 0) {
            tv_score.setTextColor(Color.parseColor("#F26500"));
            tv_score.setText("+" + Arith.numberFormatRMB(bean.getTransferMoney()));
        } else {
            //黑色
            tv_score.setTextColor(getContext().getResources().getColor(R.color.black));
            tv_score.setText(Arith.numberFormatRMB(bean.getTransferMoney()));
        }
        // Codes 1 and 7 show the same withdrawal-failed text. A code outside 0 to 7 sets nothing,
        // so a reused row keeps the status text it showed before.
        switch (bean.getTransferStatus()) {
            case 0:
                tvStatu.setText("已申请提现");
                break;
            case 1:
                tvStatu.setText("提现失败");
                break;
            case 2:
                tvStatu.setText("提现成功");
                break;
            case 3:
                tvStatu.setText("充值已提交");
                break;
            case 4:
                tvStatu.setText("充值成功");
                break;
            case 5:
                tvStatu.setText("充值失败");
                break;
            case 6:
                tvStatu.setText("审核中");
                break;
            case 7:
                tvStatu.setText("提现失败");
                break;

        }
        return view;

    }

}
