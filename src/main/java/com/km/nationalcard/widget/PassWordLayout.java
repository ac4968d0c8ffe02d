/*
 * Turns typed digits into a six-digit password and keeps a row of six boxes showing one dot per
 * digit held. Digits can arrive three ways: soft-keyboard text through the input connection,
 * hardware key events, and direct addPwd/removePwd calls. Every path ends in addPwd or removePwd.
 * Each of those edits the one StringBuilder and then calls changed(), which redraws the boxes and
 * notifies the listener. A tap focuses the view and raises the keyboard. onCheckIsTextEditor and
 * onCreateInputConnection make this view the keyboard's target.
 */
package com.km.nationalcard.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Six-digit password input: six boxes showing a dot per digit typed. Digits come from the number
 * keyboard (commitText) or key events; delete removes the last one. The listener hears every
 * change, the sixth digit (onFinished) and the input becoming empty (onNull).
 */
public class PassWordLayout extends LinearLayout {
    /**
     * Both the number of boxes built and the most digits held; addPwd refuses a seventh digit.
     */
    public static final int LENGTH = 6;

    /**
     * On each change onChange comes first. onFinished follows once the sixth digit lands, and
     * onNull follows when the text becomes empty.
     */
    public interface pwdChangeListener {
        void onChange(String pwd);

        void onFinished(String pwd);

        void onNull();
    }

    /**
     * The only copy of the password; the boxes are redrawn from its length, never read back.
     */
    private final StringBuilder pwd = new StringBuilder();
    private pwdChangeListener listener;

    public PassWordLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setFocusable(true);
        setFocusableInTouchMode(true);
        // These six TextViews are the only children. changed() casts getChildAt(0..5) to TextView,
        // so any child added ahead of them would break that cast.
        for (int i = 0; i < LENGTH; i++) {
            TextView box = new TextView(context);
            box.setGravity(Gravity.CENTER);
            box.setTextColor(Color.BLACK);
            box.setTextSize(20);
            box.setBackgroundColor(0xFFF2F2F2);
            // Width 0 with weight 1 splits the row into six equal boxes whatever the layout width.
            LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            lp.setMargins(4, 0, 4, 0);
            addView(box, lp);
        }
        // A tap has to take focus before showSoftInput, or the keyboard has no focused editor to
        // attach to.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                requestFocus();
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) imm.showSoftInput(PassWordLayout.this, 0);
            }
        });
    }

    public pwdChangeListener getPwdChangeListener() {
        return listener;
    }

    public void setPwdChangeListener(pwdChangeListener listener) {
        this.listener = listener;
    }

    public String getPassString() {
        return pwd.toString();
    }

    public void addPwd(char digit) {
        // A digit past the sixth, or any non-digit, is dropped silently with no callback. For
        // example, committing "12a" adds 1 and 2 and ignores the 'a'.
        if (pwd.length() >= LENGTH || digit < '0' || digit > '9') return;
        pwd.append(digit);
        changed();
        // Runs after changed(), so onChange("123456") reaches the listener before
        // onFinished("123456"). Extra digits are refused above, so this fires once per fill until
        // a digit is removed.
        if (pwd.length() == LENGTH && listener != null) listener.onFinished(pwd.toString());
    }

    public void removePwd() {
        // Deleting from an empty password does nothing and notifies no one.
        if (pwd.length() == 0) return;
        pwd.deleteCharAt(pwd.length() - 1);
        changed();
    }

    /**
     * Unlike removePwd, this notifies even when already empty, so onChange("") and onNull fire on
     * every call.
     */
    public void removeAllPwd() {
        pwd.setLength(0);
        changed();
    }

    private void changed() {
        // Boxes before the current length get a dot and the rest are cleared. With "12", boxes 0
        // and 1 show a dot.
        for (int i = 0; i < LENGTH; i++) ((TextView) getChildAt(i)).setText(i < pwd.length() ? "●" : "");
        if (listener == null) return;
        listener.onChange(pwd.toString());
        // onNull follows onChange("") both when the last digit is deleted and after removeAllPwd.
        if (pwd.length() == 0) listener.onNull();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            // KEYCODE_0..KEYCODE_9 are consecutive, so KEYCODE_7 gives '0' + 7 = '7'. Returning
            // true keeps the key from reaching the parent.
            addPwd((char) ('0' + keyCode - KeyEvent.KEYCODE_0));
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            removePwd();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCheckIsTextEditor() {
        return true;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Asks the keyboard for a numeric password layout; the no-extract flag keeps a landscape
        // keyboard from covering the boxes with its own full-screen field.
        outAttrs.inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD;
        outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI;
        return new BaseInputConnection(this, false) {
            @Override
            public boolean commitText(CharSequence text, int newCursorPosition) {
                // Each character goes through addPwd on its own, so pasted text keeps only its
                // digits and only up to the sixth digit.
                for (int i = 0; i < text.length(); i++) addPwd(text.charAt(i));
                return true;
            }

            @Override
            public boolean deleteSurroundingText(int beforeLength, int afterLength) {
                // Some keyboards report a delete with beforeLength 0, so at least one digit is
                // removed. A request for 3 removes three, stopping quietly once empty.
                for (int i = 0; i < Math.max(1, beforeLength); i++) removePwd();
                return true;
            }
        };
    }
}
