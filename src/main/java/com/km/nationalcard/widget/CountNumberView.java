package com.km.nationalcard.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A number that counts from one value to another when shown (the wallet's price and value).
 */
public class CountNumberView extends TextView {
    private ValueAnimator animator;

    public CountNumberView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Counts from [from] to [to] in one second, written with [format] (a String.format pattern). */
    public void showNumberWithAnimation(float from, float to, final String format) {
        if (animator != null) animator.cancel();
        animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(1000);
        animator.addUpdateListener(a -> setText(String.format(format, (Float) a.getAnimatedValue())));
        animator.start();
    }
}
