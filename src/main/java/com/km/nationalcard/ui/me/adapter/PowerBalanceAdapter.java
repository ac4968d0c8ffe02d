package com.km.nationalcard.ui.me.adapter;

import android.content.Context;

import com.km.nationalcard.ui.fan.bean.AccountRecordBean;

import java.util.List;

/** The power log rows, amounts in power (see AccountRecordAdapter). */
public class PowerBalanceAdapter extends AccountRecordAdapter {
    public PowerBalanceAdapter(Context context, List<AccountRecordBean> list) {
        super(context, list, KIND_POWER);
    }
}
