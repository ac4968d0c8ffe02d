/*
 * Draws the image into an offscreen layer and erases everything outside a rounded rectangle
 * matching the content area, leaving transparent corners.
 */
package com.hy.frame.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.ImageView

/**
 * ImageView whose content area (inside the padding) has rounded corners, 6dp by default.
 */
open class RoundImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    ImageView(context, attrs, defStyle) {

    /** Corner radius in pixels. */
    private val radius: Float = 6f * context.resources.displayMetrics.density

    /**
     * Drawing with DST_OUT clears the layer wherever the mask covers it.
     */
    private val maskPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
    }
    private val rect = RectF()
    private val mask = Path()

    override fun onDraw(canvas: Canvas) {
        val w = width.toFloat()
        val h = height.toFloat()
        if (w <= 0f || h <= 0f) return
        rect.set(paddingLeft.toFloat(), paddingTop.toFloat(), w - paddingRight, h - paddingBottom)
        // Padding that leaves no area skips drawing altogether.
        if (rect.width() <= 0f || rect.height() <= 0f) return
        @Suppress("DEPRECATION")
        val save = canvas.saveLayer(0f, 0f, w, h, null, Canvas.ALL_SAVE_FLAG)
        super.onDraw(canvas)
        // Erases everything outside the rounded rectangle.
        mask.reset()
        // Example: at density 3 the radius is 18px, so on a 60x60 view without padding each corner
        // curves over 18px each way.
        mask.addRoundRect(rect, radius, radius, Path.Direction.CW)
        // The inverse fill covers the area outside the rounded rectangle, the part to clear.
        mask.fillType = Path.FillType.INVERSE_WINDING
        canvas.drawPath(mask, maskPaint)
        canvas.restoreToCount(save)
    }
}
