package com.km.nationalcard.widget;

import android.widget.EditText;

import java.math.BigDecimal;

/**
 * Caps the power typed into a field at what the user holds (see MoneyTextWatcher).
 */
public class PowerTextWatcher extends MoneyTextWatcher {
    public PowerTextWatcher(EditText editText, BigDecimal max, int decimals) {
        super(editText, max, decimals);
    }
}
