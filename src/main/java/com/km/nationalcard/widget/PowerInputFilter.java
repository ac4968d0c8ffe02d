package com.km.nationalcard.widget;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Lets an amount of power through: digits with at most one point and six decimals (as the wallet
 * shows power); other input is dropped.
 */
public class PowerInputFilter implements InputFilter {
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        return result.matches("\\d*(\\.\\d{0,6})?") ? null : "";
    }
}
