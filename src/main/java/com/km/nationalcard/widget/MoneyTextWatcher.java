package com.km.nationalcard.widget;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Caps the amount typed into an EditText at max: a larger amount is replaced by max, written with
 * the given number of decimals (0 = as max is written, without trailing zeros).
 */
public class MoneyTextWatcher implements TextWatcher {
    private final EditText editText;
    private final BigDecimal max;
    private final int decimals;

    public MoneyTextWatcher(EditText editText, BigDecimal max, int decimals) {
        this.editText = editText;
        this.max = max;
        this.decimals = decimals;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        BigDecimal value;
        try {
            value = new BigDecimal(s.toString());
        } catch (NumberFormatException e) {
            return;
        }
        if (value.compareTo(max) > 0) {
            String capped = decimals > 0 ? max.setScale(decimals, RoundingMode.DOWN).toPlainString()
                    : max.stripTrailingZeros().toPlainString();
            editText.setText(capped);
            editText.setSelection(capped.length());
        }
    }
}
