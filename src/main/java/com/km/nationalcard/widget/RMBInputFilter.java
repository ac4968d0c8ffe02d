package com.km.nationalcard.widget;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Lets an amount in yuan through: digits with at most one point and two decimals; other input is
 * dropped.
 */
public class RMBInputFilter implements InputFilter {
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        return result.matches("\\d*(\\.\\d{0,2})?") ? null : "";
    }
}
