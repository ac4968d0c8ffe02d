/*
 * Paints the normal image into an offscreen layer, then clears every pixel outside the inscribed
 * circle and composites the layer back, so the corners end up transparent instead of covered.
 */
package com.hy.frame.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.widget.ImageView

/**
 * ImageView whose content is clipped to the largest circle that fits its content area (inside the
 * padding), with a smooth edge.
 */
open class CircleImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    ImageView(context, attrs, defStyle) {

    /**
     * DST_OUT erases layer pixels wherever this paint draws; anti-aliasing softens the circle's
     * edge.
     */
    private val maskPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
    }
    private val mask = Path()

    override fun onDraw(canvas: Canvas) {
        val w = width.toFloat()
        val h = height.toFloat()
        if (w <= 0f || h <= 0f) return
        val left = paddingLeft.toFloat()
        val top = paddingTop.toFloat()
        val innerW = w - paddingLeft - paddingRight
        val innerH = h - paddingTop - paddingBottom
        if (innerW <= 0f || innerH <= 0f) return
        // The layer keeps the erase to the image's own pixels, leaving what the parent drew behind
        // the view intact.
        @Suppress("DEPRECATION")
        val save = canvas.saveLayer(0f, 0f, w, h, null, Canvas.ALL_SAVE_FLAG)
        super.onDraw(canvas)
        // Erases everything outside the circle.
        mask.reset()
        // Example: 100x60 with padding 10 gives an 80x40 area, centre (50, 30), radius 20.
        mask.addCircle(left + innerW / 2f, top + innerH / 2f, Math.min(innerW, innerH) / 2f, Path.Direction.CW)
        mask.fillType = Path.FillType.INVERSE_WINDING
        canvas.drawPath(mask, maskPaint)
        canvas.restoreToCount(save)
    }
}
