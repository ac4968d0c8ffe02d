package com.km.nationalcard.ui.me.adapter;

import android.content.Context;

import com.km.nationalcard.ui.fan.bean.AccountRecordBean;

import java.util.List;

/** The power-to-cash exchange rows (what was given, when, the cash received); kind 2 is yuan (see AccountRecordAdapter). */
public class ExchangeHistoryAdapter extends AccountRecordAdapter {
    public ExchangeHistoryAdapter(Context context, List<AccountRecordBean> list, int kind) {
        super(context, list, kind);
    }
}
