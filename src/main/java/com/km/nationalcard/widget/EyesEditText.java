package com.km.nationalcard.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * Password field with an eye at its right end: the text starts hidden, a tap on the eye shows it
 * and another hides it again. The eye is dimmed while the text is hidden.
 */
public class EyesEditText extends EditText {
    private static final int ALPHA_HIDDEN = 90;
    private static final int ALPHA_SHOWN = 255;

    private Drawable mEye;
    private boolean mShown = false;

    public EyesEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mEye = getResources().getDrawable(android.R.drawable.ic_menu_view).mutate();
        int size = (int) (getTextSize() * 1.4f);
        mEye.setBounds(0, 0, size, size);
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawables[0], drawables[1], mEye, drawables[3]);
        applyShown();
    }

    private void applyShown() {
        setTransformationMethod(mShown ? HideReturnsTransformationMethod.getInstance()
                : PasswordTransformationMethod.getInstance());
        mEye.setAlpha(mShown ? ALPHA_SHOWN : ALPHA_HIDDEN);
        // The cursor stays at the end of the text after each switch.
        setSelection(getText().length());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && mEye != null) {
            int eyeStart = getWidth() - getPaddingRight() - mEye.getBounds().width();
            if (event.getX() >= eyeStart) {
                mShown = !mShown;
                applyShown();
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
