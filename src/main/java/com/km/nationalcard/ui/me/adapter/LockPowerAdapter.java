package com.km.nationalcard.ui.me.adapter;

import android.content.Context;

import com.km.nationalcard.ui.fan.bean.AccountRecordBean;

import java.util.List;

/** The locked-power log rows; kind 1 is power, 2 yuan (see AccountRecordAdapter). */
public class LockPowerAdapter extends AccountRecordAdapter {
    public LockPowerAdapter(Context context, List<AccountRecordBean> list, int kind) {
        super(context, list, kind);
    }
}
