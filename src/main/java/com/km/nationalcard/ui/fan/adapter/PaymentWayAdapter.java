/*
 * Lists payment options from layout_item_payment_way, each with an icon, an HTML-rendered name, an
 * optional balance and a checkbox. The balance is read from the stored user wallet, not from the
 * bean: method 1 shows the formatted currency amount, and method 4 shows balance and locked
 * balance added together. A checkbox tap passes the row's bean to the listener registered through
 * setCheckListener. Each bind sets the box from the bean's checked flag.
 */
package com.km.nationalcard.ui.fan.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.hy.frame.widget.RoundImageView;
import com.km.nationalcard.R;
import com.km.nationalcard.adapter.MyBaseAdapter;
import com.km.nationalcard.ui.fan.bean.PaymentWayBean;
import com.km.nationalcard.utils.Arith;
import com.km.nationalcard.utils.ComUtil;

import java.math.BigDecimal;
import java.util.List;

/**
 * 支付方式适配器
 */
public class PaymentWayAdapter extends MyBaseAdapter<PaymentWayBean> {
    public PaymentWayAdapter(Context context, List<PaymentWayBean> list) {
        super(context, list);
    }

    @SuppressLint("StringFormatInvalid")
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = View.inflate(getContext(), R.layout.layout_item_payment_way, null);
        }
        RoundImageView iv_icon = view.findViewById(R.id.ivIcon);
        TextView tvPaymentWay = view.findViewById(R.id.tvPaymentWay);
        TextView tvBalance = view.findViewById(R.id.tvBalance);
        CheckBox cb = view.findViewById(R.id.cb);

        PaymentWayBean paymentWayBean = getItem(position);
        ComUtil.Companion.displayImage(iv_icon, paymentWayBean.getPaymentIcon());
        tvPaymentWay.setText(Html.fromHtml(paymentWayBean.getPaymentName()));

        // The balance is reset to INVISIBLE first so a reused row never keeps an earlier item's
        // balance. INVISIBLE, unlike GONE, keeps the view's space in the layout.
        tvBalance.setVisibility(View.INVISIBLE);
        if (paymentWayBean.getPaymentMethod() == 1) {
            tvBalance.setVisibility(View.VISIBLE);
            tvBalance.setText("( ¥" + Arith.numberFormatRMB(ComUtil.Companion.getUserEntity(getContext()).getUserWallet().getCurrency()) + ")");
        }
        if (paymentWayBean.getPaymentMethod() == 4) {
            tvBalance.setVisibility(View.VISIBLE);
            // The wallet's balance and balanceLock are summed by Arith.add before formatting, so
            // this method shows both parts as one figure.
            tvBalance.setText("(" + Arith.numberFormatPower(Arith.add(new BigDecimal[]{ComUtil.Companion.getUserEntity(getContext()).getUserWallet().getBalance(), ComUtil.Companion.getUserEntity(getContext()).getUserWallet().getBalanceLock()})) + ")");
        }

        // The box is cleared first so a recycled row does not keep an old tick. Only a checked
        // value of 1 sets it.
        cb.setChecked(false);
        if (paymentWayBean.getChecked() == 1) {
            cb.setChecked(true);
        }
        // A new listener is attached on each bind so it captures this position's bean, not the
        // bean from the row's earlier use. With no listener set, a tap does nothing beyond the
        // box's own toggle.
        cb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (joinListener != null) {
                    joinListener.check(paymentWayBean);
                }
            }
        });
        return view;
    }

    public void setCheckListener(onCheckListener onCheckListener) {
        this.joinListener = onCheckListener;
    }

    /**
     * This stays null until setCheckListener is called, which is why the click handler tests it.
     */
    public onCheckListener joinListener;

    public interface onCheckListener {
        void check(PaymentWayBean bean);
    }
}
