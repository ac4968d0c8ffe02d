// Stand-in for QMUI's QMUITipDialog (com.qmuiteam:qmui, served only for androidx): a small
// dialog showing the tip word the app hands its Builder.
package com.qmuiteam.qmui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

public class QMUITipDialog extends Dialog {
    public QMUITipDialog(Context context) {
        super(context);
    }

    public static class Builder {
        public static final int ICON_TYPE_NOTHING = 0, ICON_TYPE_LOADING = 1;
        private final Context context;
        private CharSequence tipWord;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setIconType(int type) {
            return this;
        }

        public Builder setTipWord(CharSequence word) {
            tipWord = word;
            return this;
        }

        public QMUITipDialog create() {
            QMUITipDialog dialog = new QMUITipDialog(context);
            TextView text = new TextView(context);
            text.setPadding(48, 48, 48, 48);
            text.setText(tipWord);
            dialog.setContentView(text);
            return dialog;
        }
    }
}
