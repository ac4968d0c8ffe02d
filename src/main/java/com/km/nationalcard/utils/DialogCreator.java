package com.km.nationalcard.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.km.nationalcard.R;
import com.km.nationalcard.common.BaseTipDialog;

import java.math.BigDecimal;

/**
 * The app's dialogs. Each is returned unshown: callers size the window and call show(). Buttons
 * report to the caller's listener with the ids the callers test: R.id.jmui_cancel_btn and
 * R.id.jmui_commit_btn (R.id.btnKnow for the sign-up result; see firstAddChallenge for its three
 * ids). The dialogs do not close themselves on a button; the listener decides.
 */
public class DialogCreator {

    /** Spinner with a message; cannot be cancelled by touching outside it. */
    public static Dialog createLoadingDialog(Context context, String msg) {
        View view = LayoutInflater.from(context).inflate(R.layout.dlg_creator_loading, null);
        ((TextView) view.findViewById(R.id.dlg_loading_text)).setText(msg);
        Dialog dialog = new Dialog(context, R.style.dlg_creator_loading_style);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /** "确定退出登录吗？" with cancel and confirm. */
    public static Dialog createLogoutDialog(Context context, View.OnClickListener listener) {
        return confirmDialog(context, listener, null, context.getString(R.string.dlg_logout_msg),
                null, null, null);
    }

    /** A question with cancel and confirm. */
    public static Dialog createCommomDialog(Context context, View.OnClickListener listener, String msg) {
        return confirmDialog(context, listener, null, msg, null, null, null);
    }

    /** A question with a smaller second line and the given button texts. */
    public static Dialog createCommomDialog2(Context context, View.OnClickListener listener,
                                             String msg, String subMsg, String cancelText, String commitText) {
        return confirmDialog(context, listener, null, msg, subMsg, cancelText, commitText);
    }

    /** A titled explanation with a single "我知道了" button. */
    public static Dialog commomDialog(Context context, View.OnClickListener listener, String title, String msg) {
        return confirmDialog(context, listener, title, msg, null, null,
                context.getString(R.string.dlg_know)).hideCancel();
    }

    /** A titled explanation with cancel and confirm. */
    public static Dialog tipDialog(Context context, View.OnClickListener listener, String title, String msg) {
        return confirmDialog(context, listener, title, msg, null, null, null);
    }

    /** A titled explanation of a withdrawal question with a single "我知道了" button. */
    public static Dialog withdrawalDialog(Context context, View.OnClickListener listener, String title, String msg) {
        return confirmDialog(context, listener, title, msg, null, null,
                context.getString(R.string.dlg_know)).hideCancel();
    }

    /** A message before or about putting power into a challenge, with the given button texts. */
    public static Dialog rePutPowerDialog(Context context, View.OnClickListener listener,
                                          String msg, String commitText, String cancelText) {
        return confirmDialog(context, listener, null, msg, null, cancelText, commitText);
    }

    /** Asks to turn on notifications; confirm is meant to open the app's notification settings. */
    public static Dialog notificationPrmission(Context context, View.OnClickListener listener) {
        return notificationPrmission(context, listener, context.getString(R.string.dlg_notification_msg));
    }

    public static Dialog notificationPrmission(Context context, View.OnClickListener listener, String msg) {
        return confirmDialog(context, listener, context.getString(R.string.dlg_notification_title), msg,
                null, null, context.getString(R.string.dlg_notification_open));
    }

    /**
     * Shown after the first sign-up for a challenge. The three challenge screens listen for
     * different ids of its one button (R.id.llClick, R.id.jmui_commit_btn, R.id.comfirmBtn, nested
     * in that order), so a tap on it is reported once for each of the three.
     */
    public static Dialog firstAddChallenge(Context context, final View.OnClickListener listener) {
        View view = LayoutInflater.from(context).inflate(R.layout.dlg_creator_first_challenge, null);
        final View[] buttons = new View[]{view.findViewById(R.id.llClick),
                view.findViewById(R.id.comfirmBtn), view.findViewById(R.id.jmui_commit_btn)};
        View.OnClickListener all = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (View button : buttons) {
                    listener.onClick(button);
                }
            }
        };
        for (View button : buttons) {
            button.setOnClickListener(all);
        }
        return dialog(context, view);
    }

    /**
     * Result of buying fan tickets: the number bought and the expected daily profit in yuan, with
     * a "我知道了" button (R.id.btnKnow).
     */
    public static Dialog signUpDialog2(Context context, View.OnClickListener listener, int fanNumber,
                                       BigDecimal dailyAmount) {
        View view = LayoutInflater.from(context).inflate(R.layout.dlg_creator_sign_up, null);
        ((TextView) view.findViewById(R.id.dlg_msg)).setText(context.getString(R.string.dlg_sign_up_msg,
                fanNumber, Arith.numberFormatRMB(dailyAmount)));
        view.findViewById(R.id.btnKnow).setOnClickListener(listener);
        return dialog(context, view);
    }

    /** A short text on a dark card, such as experience gained; the caller dismisses it. */
    public static Dialog createTipDialog(Context context, String text) {
        return BaseTipDialog.tipDialog(text, context);
    }

    /**
     * The question dialog of dlg_creator_confirm: optional title and second line, cancel and
     * commit texts default to "取消" and "确定".
     */
    private static QuestionDialog confirmDialog(Context context, View.OnClickListener listener, String title,
                                               String msg, String subMsg, String cancelText, String commitText) {
        View view = LayoutInflater.from(context).inflate(R.layout.dlg_creator_confirm, null);
        setOptional((TextView) view.findViewById(R.id.dlg_title), title);
        ((TextView) view.findViewById(R.id.dlg_msg)).setText(msg);
        setOptional((TextView) view.findViewById(R.id.dlg_sub_msg), subMsg);
        TextView cancel = view.findViewById(R.id.jmui_cancel_btn);
        TextView commit = view.findViewById(R.id.jmui_commit_btn);
        if (cancelText != null) {
            cancel.setText(cancelText);
        }
        if (commitText != null) {
            commit.setText(commitText);
        }
        cancel.setOnClickListener(listener);
        commit.setOnClickListener(listener);
        QuestionDialog dialog = new QuestionDialog(context, view);
        dialog.setContentView(view);
        return dialog;
    }

    private static void setOptional(TextView textView, String text) {
        if (text == null || text.length() == 0) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(text);
        }
    }

    private static Dialog dialog(Context context, View view) {
        Dialog dialog = new Dialog(context, R.style.dlg_creator_style);
        dialog.setContentView(view);
        return dialog;
    }

    /** A question dialog that can drop its cancel button. */
    private static class QuestionDialog extends Dialog {
        private final View content;

        QuestionDialog(Context context, View content) {
            super(context, R.style.dlg_creator_style);
            this.content = content;
        }

        QuestionDialog hideCancel() {
            content.findViewById(R.id.jmui_cancel_btn).setVisibility(View.GONE);
            content.findViewById(R.id.dlg_btn_divider).setVisibility(View.GONE);
            return this;
        }
    }
}
