package com.km.nationalcard.common

import android.view.MotionEvent

/**
 * Framework screen that also closes on a swipe to the right starting at the left edge, like the
 * back key.
 */
abstract class SwipeActivity : com.hy.frame.common.BaseActivity() {
    private var downX = 0f
    private var downY = 0f
    private var fromEdge = false

    /**
     * The swipe must start within 24dp of the left edge and travel right at least a third of the
     * screen width, more sideways than up or down; touches go on to the views as usual.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.rawX
                downY = ev.rawY
                fromEdge = downX <= 24 * resources.displayMetrics.density
            }
            MotionEvent.ACTION_UP -> {
                val dx = ev.rawX - downX
                val dy = Math.abs(ev.rawY - downY)
                if (fromEdge && dx > resources.displayMetrics.widthPixels / 3f && dx > dy) {
                    fromEdge = false
                    onBackPressed()
                    return true
                }
                fromEdge = false
            }
        }
        return super.dispatchTouchEvent(ev)
    }
}
