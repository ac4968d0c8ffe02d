/*
 * Routes taps on text links in a TextView: for each press or release it converts the touch point
 * into a character offset and looks for a ClickableSpan there. On press it highlights the span; on
 * release it passes a URLSpan's URL to the optional listener. It falls back to the span's own
 * click when there is no listener or the listener declines.
 */
package com.km.nationalcard.widget;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import com.km.nationalcard.adapter.ChattingListAdapter;

public class LinkMovementMethodEx extends LinkMovementMethod {

    /**
     * Null means every URL link runs its default click.
     */
    private ChattingListAdapter.LinkClickListener listener = null;

    public LinkMovementMethodEx(ChattingListAdapter.LinkClickListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int keepowerThisEvent = event.getAction();
        if (keepowerThisEvent == MotionEvent.ACTION_UP || keepowerThisEvent == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Maps view coordinates to layout coordinates: subtract padding, add scroll; e.g.
            // x=50, padding 10, scrollX 0 gives 40.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);


            if (link.length != 0) {
                if (keepowerThisEvent == MotionEvent.ACTION_UP) {
                    // Only URLSpan links are acted on at release; other clickable spans still
                    // consume the event without a click.
                    if (link[0] instanceof android.text.style.URLSpan) {
                        android.text.style.URLSpan span = (android.text.style.URLSpan) link[0];
                        // リスナーが処理した場合はデフォルトのクリック処理を行わない
                        if (listener == null) {
                            link[0].onClick(widget);
                        } else {
                            // A true return means the listener handled the URL; false falls back
                            // to the span's default click.
                            if (!listener.onLinkClick(span.getURL())) {
                                link[0].onClick(widget);
                            }
                        }
                    }
                } else if (keepowerThisEvent == MotionEvent.ACTION_DOWN) {
                    Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
                }

                // Consuming both press and release over a link keeps the superclass from also
                // handling them.
                return true;
            } else {
                // A touch outside any link clears an earlier press highlight.
                Selection.removeSelection(buffer);
            }
        }

        return super.onTouchEvent(widget, buffer, event);
    }
}
