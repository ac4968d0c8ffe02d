package com.km.nationalcard.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.ScrollView;

/** Pictures of the share posters. */
public class ScreenShot {
    /** The whole content of a scroll view (also the part scrolled out of sight) on white. */
    public static Bitmap getBitmapByView(ScrollView view) {
        int h = 0;
        for (int i = 0; i < view.getChildCount(); i++) h += view.getChildAt(i).getHeight();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, h), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }
}
