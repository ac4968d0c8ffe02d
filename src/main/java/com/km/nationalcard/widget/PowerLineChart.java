/*
 * Draws a line chart from two parallel lists of strings: day labels along the bottom and numeric
 * prices plotted between the lowest and highest value. setData copies the lists and invalidates.
 * onDraw then parses every price twice, once to find the range and once to place each point. Only
 * as many points as the shorter list holds are drawn.
 */
package com.km.nationalcard.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The power price line: one point per day (label below, price above), scaled between the lowest
 * and highest price shown.
 */
public class PowerLineChart extends View {
    private final Paint line = new Paint(Paint.ANTI_ALIAS_FLAG), text = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Replaced, not mutated, by setData; they start empty so an early draw paints nothing.
     */
    private List<String> xs = new ArrayList<>(), ys = new ArrayList<>();

    public PowerLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        float d = getResources().getDisplayMetrics().density;
        line.setColor(Color.parseColor("#F26500"));
        line.setStrokeWidth(2 * d);
        text.setColor(Color.GRAY);
        text.setTextSize(11 * d);
        text.setTextAlign(Paint.Align.CENTER);
    }

    /** The days' labels and their prices, in the same order. */
    public void setData(List<String> xAxis, List<String> yAxis) {
        // Copies are taken so later changes to the caller's lists cannot alter what is drawn.
        xs = new ArrayList<>(xAxis);
        ys = new ArrayList<>(yAxis);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Entries beyond the shorter list are ignored, and with no pair nothing is drawn.
        int n = Math.min(xs.size(), ys.size());
        if (n == 0) return;
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        for (int i = 0; i < n; i++) {
            // Each price must parse as a float; a non-numeric one throws NumberFormatException
            // during drawing.
            float v = Float.parseFloat(ys.get(i));
            min = Math.min(min, v);
            max = Math.max(max, v);
        }
        // Two text heights are kept free above and below for the labels; h is the band left for
        // the line.
        float pad = text.getTextSize() * 2, w = getWidth(), h = getHeight() - 2 * pad, px = 0, py = 0;
        for (int i = 0; i < n; i++) {
            // Points sit at the centres of n equal columns. With w = 600 and n = 3 they fall at x
            // = 100, 300 and 500.
            float x = w * (i + 0.5f) / n, v = Float.parseFloat(ys.get(i));
            // The highest price maps to the top of the band and the lowest to the bottom. With min
            // 1, max 3 and a price of 2, y = pad + h/2. When every price is equal the line runs
            // through the middle instead of dividing by zero.
            float y = pad + (max == min ? h / 2 : h * (max - v) / (max - min));
            if (i > 0) canvas.drawLine(px, py, x, y, line);
            // The price is written half a text height above its point; the day label is written
            // near the bottom edge.
            canvas.drawText(ys.get(i), x, y - text.getTextSize() / 2, text);
            canvas.drawText(xs.get(i), x, getHeight() - text.getTextSize() / 2, text);
            px = x;
            py = y;
        }
    }
}
