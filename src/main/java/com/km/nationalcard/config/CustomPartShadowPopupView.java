/*
 * Builds its rows once in onCreate from the periods passed in, then maps a tapped row back to the
 * period at the same index, so rows and periods keep the same order. The listener is read at tap
 * time, so it may be set after the popup is created. Without a listener, a tap does nothing.
 */
package com.km.nationalcard.config;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.km.nationalcard.CustomPopItemClickListener;
import com.km.nationalcard.R;
import com.km.nationalcard.bean.Periods;
import com.lxj.xpopup.core.BasePopupView;

import java.util.ArrayList;
import java.util.List;

/**
 * The drop-down under a challenge screen's title listing the user's periods, newest first; a
 * tap reports the period number to the listener.
 */
public class CustomPartShadowPopupView extends BasePopupView {
    private final List<Periods> periods;
    private CustomPopItemClickListener listener;

    public CustomPartShadowPopupView(Context context, ArrayList<Periods> periods) {
        super(context);
        // A null list gives an empty popup.
        this.periods = periods == null ? new ArrayList<Periods>() : periods;
    }

    public void setCustomPopItemClickListener(CustomPopItemClickListener listener) {
        this.listener = listener;
    }

    /** The row text of one period. */
    protected String label(Periods p) {
        // Overridable so a subclass can word the rows differently; the period number goes into the
        // challenging_periods string as text.
        return getContext().getString(R.string.challenging_periods, String.valueOf(p.getPeriods()));
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_periods;
    }

    @Override
    protected void onCreate() {
        List<String> rows = new ArrayList<>();
        for (Periods p : periods) rows.add(label(p));
        ListView list = findViewById(R.id.lvPopPeriods);
        list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The period number is sent as a string, so period 7 arrives as "7".
                if (listener != null) listener.itemClick(String.valueOf(periods.get(position).getPeriods()));
            }
        });
    }
}
