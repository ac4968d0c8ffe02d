// Stand-in for Android-PickerView's TimePickerView (com.contrarywind, not served), for year-month
// pickers: one row per month of the range ("yyyy-MM", latest first); choosing one calls the
// listener with the first day of that month.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class TimePickerView extends BasePickerView {
    private final OnTimeSelectListener listener;
    private final Calendar start, end;
    private final List<Calendar> months = new ArrayList<>();

    public TimePickerView(Context context, ViewGroup decorView, OnTimeSelectListener listener, Calendar start, Calendar end) {
        super(context, decorView);
        this.listener = listener;
        this.start = start;
        this.end = end;
    }

    @Override
    protected List<String> items() {
        months.clear();
        List<String> out = new ArrayList<>();
        Calendar c = (Calendar) (end != null ? end : Calendar.getInstance()).clone();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM", Locale.CHINA);
        while (start == null ? months.size() < 120 : !c.before(firstOfMonth(start))) {
            months.add((Calendar) c.clone());
            out.add(f.format(c.getTime()));
            c.add(Calendar.MONTH, -1);
        }
        return out;
    }

    private static Calendar firstOfMonth(Calendar c) {
        Calendar m = (Calendar) c.clone();
        m.set(Calendar.DAY_OF_MONTH, 1);
        m.set(Calendar.HOUR_OF_DAY, 0);
        m.set(Calendar.MINUTE, 0);
        m.set(Calendar.SECOND, 0);
        m.set(Calendar.MILLISECOND, 0);
        return m;
    }

    @Override
    protected void choose(int i, View row) {
        if (listener != null) listener.onTimeSelect(months.get(i).getTime(), row);
    }
}
