/*
 * Draws a background ring and, over it, a round-capped arc that starts at twelve o'clock and grows
 * clockwise in proportion to progress over max. Setting either value redraws the view.
 */
package com.lansalix.ad.ui.custom

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * 圆环进度：语音介绍播放时围绕麦克风按钮的进度
 */
class CircularProgressView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): View(context, attrs, defStyleAttr) {

    /**
     * The stroke is 3 dp in pixels. onDraw insets the arc rect by half of it so that the stroke
     * stays inside the padding.
     */
    private val strokeWidth = 3 * resources.displayMetrics.density

    private val backPaint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.STROKE
        strokeWidth = this@CircularProgressView.strokeWidth
        color = Color.parseColor("#33FFFFFF")
    }

    private val progressPaint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeWidth = this@CircularProgressView.strokeWidth
        color = Color.parseColor("#FFE556")
    }

    private val rect = RectF()

    var max: Int = 100
        set(value) {
            field = value
            invalidate()
        }

    var progress: Int = 0
        set(value) {
            field = value
            invalidate()
        }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val half = strokeWidth / 2
        rect.set(paddingLeft + half, paddingTop + half, width - paddingRight - half, height - paddingBottom - half)
        canvas.drawArc(rect, 0f, 360f, false, backPaint)
        // With max at zero or below, the division is skipped and only the background ring is
        // drawn.
        if (max > 0) {
            // Progress is clamped to 0..max. With max 100, progress 25 sweeps 90 degrees and
            // progress 150 draws the full ring.
            val sweep = 360f * progress.coerceIn(0, max) / max
            canvas.drawArc(rect, -90f, sweep, false, progressPaint)
        }
    }
}
