/*
 * Draws five rows of a list of strings, centred on the selected index and wrapping past either
 * end. A press records the finger's y and the selected index. Each move then sets the selection
 * from how many row heights the finger has travelled since the press, so the wheel follows the
 * finger's total travel. On lift the listener gets the new text, but only if it differs from the
 * text at the press. setData resets the selection to 0.
 */
package com.km.nationalcard.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A turning wheel of texts (the hour and minute wheels of the bedtime screen): five rows, the
 * chosen one in the middle. Dragging turns it row by row, round the end; when the finger lifts
 * on another text the listener hears it. setSelected only moves the wheel.
 */
public class DatePickerView extends View {
    public interface onSelectListener {
        void onSelect(String text);
    }

    private static final int ROWS = 5;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<String> data = new ArrayList<>();
    /**
     * downIndex is the selection at the press; moves always count from it rather than stepping
     * from the previous move.
     */
    private int selected, downIndex;
    private float downY;
    private onSelectListener listener;

    public DatePickerView(Context context) {
        this(context, null);
    }

    public DatePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(List<String> data) {
        this.data = data == null ? new ArrayList<String>() : data;
        selected = 0;
        invalidate();
    }

    public void setSelected(int index) {
        // An out-of-range index is ignored: with four items, 5 keeps the current selection, though
        // the view still redraws.
        if (index >= 0 && index < data.size()) selected = index;
        invalidate();
    }

    public void setOnSelectListener(onSelectListener listener) {
        this.listener = listener;
    }

    private float row() {
        // A row is a fifth of the view's height. Before layout the height is 0, so 40dp is used
        // instead.
        return getHeight() > 0 ? getHeight() / (float) ROWS : 40 * getResources().getDisplayMetrics().density;
    }

    private int wrap(int i) {
        int n = data.size();
        // Maps any int, negatives included, into 0..n-1, since Java's % keeps the dividend's sign
        // and adding n corrects it: with n = 12, -1 gives 11 and 13 gives 1. Empty data gives 0.
        return n == 0 ? 0 : ((i % n) + n) % n;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for five rows of 40dp each, so 200dp; resolveSize lets an exact or smaller height
        // from the parent win.
        int h = (int) (ROWS * 40 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data.isEmpty()) return;
        float row = row();
        // ROWS / 2 is 2 in integer division, so i runs from -2 to 2, with 0 as the chosen row.
        for (int i = -ROWS / 2; i <= ROWS / 2; i++) {
            paint.setTextSize(row * (i == 0 ? 0.6f : 0.45f));
            paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
            // The baseline is at the centre, plus i rows, plus 0.2 of a row to sit the text inside
            // its row: with a 400px height and 80px rows, the middle baseline is at 216.
            canvas.drawText(data.get(wrap(selected + i)), getWidth() / 2f, getHeight() / 2f + i * row + row * 0.2f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no data, touches are refused so they reach the views behind.
        if (data.isEmpty()) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                downIndex = selected;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger up gives a positive count and later items: with 80px rows,
                // 190px up from index 10 is round(2.375) = 2, so index 12, wrapped.
                selected = wrap(downIndex + Math.round((downY - event.getY()) / row()));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                selected = wrap(downIndex + Math.round((downY - event.getY()) / row()));
                invalidate();
                // A drag that ends back on the starting index reports nothing, even after a full
                // turn round the list.
                if (selected != downIndex && listener != null) listener.onSelect(data.get(selected));
                return true;
            default:
                return true;
        }
    }
}
