package com.km.nationalcard.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.km.nationalcard.R;

/**
 * Countdown on a "get code" button after a code was sent: while it runs the button is disabled
 * and shows the seconds left ("59s"); at the end it offers to send again. Callers start it once
 * the code request succeeded and call onFinish themselves to end it early.
 */
public class TimeCount extends CountDownTimer {
    private final TextView mButton;
    private final Context mContext;
    private final CharSequence mInitialText;

    public TimeCount(long millisInFuture, long countDownInterval, TextView button, Context context) {
        super(millisInFuture, countDownInterval);
        mButton = button;
        mContext = context != null ? context : button.getContext();
        mInitialText = button.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        mButton.setEnabled(false);
        mButton.setText(mContext.getString(R.string.time_count_seconds, (int) (millisUntilFinished / 1000)));
    }

    /** Stops the countdown and enables the button again as "重新发送". */
    @Override
    public void onFinish() {
        cancel();
        mButton.setEnabled(true);
        mButton.setText(mContext.getString(R.string.time_count_resend));
    }

    /** Stops the countdown and puts the button back as it was before the first code, for a new target. */
    public void onResume() {
        cancel();
        mButton.setEnabled(true);
        mButton.setText(mInitialText);
    }
}
