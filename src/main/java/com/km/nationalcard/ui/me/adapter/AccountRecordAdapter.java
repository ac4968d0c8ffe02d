/*
 * Binds each AccountRecordBean to a layout_item_wallet_log row. A placeholder record turns the row
 * into the no-data view; any other record gets a label, a minute-precision time and a signed,
 * coloured amount. The kind chosen at construction decides whether amounts go through
 * numberFormatRMB or numberFormatPower, and the two-argument constructor fixes it to KIND_CASH.
 */
package com.km.nationalcard.ui.me.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * Wallet log rows (the cash log): what happened (the remark, else the transaction type's name),
 * the day, and the amount, "+" and orange when it came in. A record whose empty is 100 is the
 * placeholder row that shows "no records".
 */
public class AccountRecordAdapter extends MyBaseAdapter<AccountRecordBean> {
    /** KIND_CASH amounts in yuan, KIND_POWER in power. */
    static final int KIND_POWER = 1, KIND_CASH = 2;
    private final int kind;
    private final Typeface typeFace;

    public AccountRecordAdapter(Context context, List<AccountRecordBean> list) {
        this(context, list, KIND_CASH);
    }

    AccountRecordAdapter(Context context, List<AccountRecordBean> list, int kind) {
        super(context, list);
        this.kind = kind;
        // The font is loaded from assets once per adapter and reused for every row's amount.
        typeFace = Typeface.createFromAsset(context.getAssets(), "fonts/DIN-Alternate-Bold.ttf");
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) view = View.inflate(getContext(), R.layout.layout_item_wallet_log, null);
        AccountRecordBean bean = getItem(position);
        boolean empty = bean.getEmpty() == 100;
        // Both sections are set on every call, before the early return, because a recycled view
        // may last have shown the other kind of row.
        view.findViewById(R.id.layDta).setVisibility(empty ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.layNoData).setVisibility(empty ? View.VISIBLE : View.GONE);
        if (empty) return view;
        TransactionType types = ComUtil.Companion.getTransationType(getContext());
        // A blank remark falls back to the name the transaction-type table gives for the log type;
        // when that table is unavailable the remark is shown as it is.
        String name = CommUtil.isEmpty(bean.getRemark()) && types != null ? types.getTransaction_type().get(bean.getLogType()) : bean.getRemark();
        ((TextView) view.findViewById(R.id.tvType)).setText(name);
        ((TextView) view.findViewById(R.id.tvTime)).setText(DateUtil.DateToString(DateUtil.StringTolong(bean.getCreateTime()), "yyyy-MM-dd HH:mm"));
        BigDecimal amount = bean.getIncWallet1() == null ? BigDecimal.ZERO : bean.getIncWallet1();
        String text = kind == KIND_CASH ? Arith.numberFormatRMB(amount) : Arith.numberFormatPower(amount);
        TextView tvAmount = view.findViewById(R.id.tvAmount);
        tvAmount.setTypeface(typeFace);
        // Zero counts as incoming, so a null or zero amount shows with "+" in orange, while a
        // negative amount gets no added prefix and is drawn black.
        tvAmount.setText(amount.signum() >= 0 ? "+" + text : text);
        tvAmount.setTextColor(amount.signum() >= 0 ? Color.parseColor("#F26500") : Color.BLACK);
        return view;
    }
}
