/*
 * Builds the chat keyboard from an inflated layout and routes taps between the input field, the
 * voice button and the function panel. The emoticon grid and the view given to addFuncView both
 * live inside one FuncLayout, and the face and "+" keys toggle between them, so at most one shows
 * at a time. Tapping the input field, switching to voice, calling reset, or pressing back in a
 * full-screen window all close the panel; reset also hides the soft keyboard. Callers attach the
 * emoticon adapter, the apps view and the panel listeners after construction, and reach the other
 * buttons through the getters.
 */
package com.km.nationalcard.utils.keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.km.nationalcard.R;
import com.km.nationalcard.utils.keyboard.adapter.EmoticonsAdapter;
import com.km.nationalcard.utils.keyboard.utils.EmoticonsKeyboardUtils;
import com.km.nationalcard.utils.keyboard.widget.EmoticonsEditText;
import com.km.nationalcard.utils.keyboard.widget.FuncLayout;
import com.km.nationalcard.utils.keyboard.widget.RecordVoiceButton;

/**
 * The chat keyboard: the input row (voice/text switch, input field or hold-to-talk button,
 * emoticon, picture, red packet and "+" keys, send), the muted notice, and the panel that shows the
 * emoticons or the app functions.
 */
public class XhsEmoticonsKeyBoard extends LinearLayout implements View.OnClickListener {
    private final EmoticonsEditText etChat;
    private final RecordVoiceButton btnVoice;
    private final FuncLayout funcLayout;
    private final GridView emoticons;
    /**
     * Null until addFuncView runs, and the "+" key does nothing before then.
     */
    private View appsView;

    public XhsEmoticonsKeyBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Inflating with attachToRoot true places the layout's views inside this LinearLayout, so
        // the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.view_keyboard_xhs, this, true);
        etChat = findViewById(R.id.et_chat);
        btnVoice = findViewById(R.id.btn_voice);
        funcLayout = findViewById(R.id.ly_kvml);
        emoticons = findViewById(R.id.gv_emoticons);
        findViewById(R.id.btn_face).setOnClickListener(this);
        findViewById(R.id.btn_multimedia).setOnClickListener(this);
        etChat.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_face) {
            // The text field is brought back before the grid toggles, so opening emoticons while
            // in voice mode also restores the typing row.
            showText();
            funcLayout.toggle(emoticons);
        } else if (v.getId() == R.id.btn_multimedia && appsView != null) {
            funcLayout.toggle(appsView);
        } else if (v == etChat) {
            funcLayout.close();
        }
    }

    public void setAdapter(EmoticonsAdapter adapter) {
        emoticons.setAdapter(adapter);
    }

    public void addOnFuncKeyBoardListener(FuncLayout.OnFuncKeyBoardListener l) {
        funcLayout.addListener(l);
    }

    /** The view the "+" key shows: the app functions. */
    public void addFuncView(View view) {
        appsView = view;
        // Starts hidden so FuncLayout.toggle decides when it shows. It is added as a child so
        // toggle can switch it against the emoticon grid.
        view.setVisibility(GONE);
        funcLayout.addView(view);
    }

    /** Switches between typing and holding the voice button. */
    public void setVideoText() {
        if (etChat.getVisibility() == VISIBLE) {
            etChat.setVisibility(GONE);
            btnVoice.setVisibility(VISIBLE);
            // Entering voice mode closes both the panel and the soft keyboard, so neither stays
            // open over the hold-to-talk button.
            reset();
        } else {
            showText();
        }
    }

    private void showText() {
        etChat.setVisibility(VISIBLE);
        btnVoice.setVisibility(GONE);
    }

    /** Closes the panel and the soft keyboard. */
    public void reset() {
        funcLayout.close();
        EmoticonsKeyboardUtils.closeSoftKeyboard(etChat);
    }

    /** In a full-screen window the back key closes an open panel first. */
    public boolean dispatchKeyEventInFullScreen(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && funcLayout.getVisibility() == VISIBLE) {
            // Both the down and the up event of back are consumed while the panel is open, so back
            // does not also leave the screen. The panel itself closes only on the up event.
            if (event.getAction() == KeyEvent.ACTION_UP) reset();
            return true;
        }
        return false;
    }

    public EmoticonsEditText getEtChat() {
        return etChat;
    }

    public Button getBtnSend() {
        return findViewById(R.id.btn_send);
    }

    public RecordVoiceButton getBtnVoice() {
        return btnVoice;
    }

    public View getSendPic() {
        return findViewById(R.id.btn_pic);
    }

    public View getSendRedpacket() {
        return findViewById(R.id.btn_redpacket);
    }

    public View getVoiceOrText() {
        return findViewById(R.id.btn_voice_or_text);
    }

    public View getRlBottomEt() {
        return findViewById(R.id.rl_input);
    }

    public View getLayBlock() {
        return findViewById(R.id.layBlock);
    }
}
