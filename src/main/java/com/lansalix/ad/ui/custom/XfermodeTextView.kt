/*
 * Highlights this view's text one segment at a time. startAnim resets the position and calls
 * playSegment, which animates animatedWidth across one segment's rect and, when that ends, chains
 * to the next segment until the last one ends and finishListener is told. onDraw reads
 * segmentIndex and animatedWidth to paint finished segments fully and the current one partly,
 * using an SRC_IN paint so only the glyph pixels take the highlight colour.
 */
package com.lansalix.ad.ui.custom

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View

import androidx.appcompat.widget.AppCompatTextView

class XfermodeTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    /**
     * When false, onDraw draws plain text only, while a started animation still runs and advances
     * segments.
     */
    @JvmField
    var highlightEnabled: Boolean = false
    @JvmField
    val paint: Paint = Paint()
    /**
     * Position in segments of the segment being swept; every segment before it is drawn fully
     * highlighted.
     */
    @JvmField
    var segmentIndex = 0
    // Animation time in milliseconds per unit of a segment's duration
    @JvmField
    var durationPerUnit = 300

    open class Segment(@JvmField val rect: Rect, @JvmField val index: Int, @JvmField val duration: Int)
    @JvmField
    val segments = ArrayList<Segment>()

    /** 一行文字：区域、行号、字数（字数即该行动画的时长单位） */
    class LineInfo(rect: Rect, index: Int, charCount: Int) : Segment(rect, index, charCount)

    val lineInfos: MutableList<Segment>
        get() = segments

    /**
     * Alias for animatedWidth, which is an x coordinate inside the current segment's rect, not a
     * width measured from its left edge.
     */
    var progress: Int
        get() = animatedWidth
        set(value) {
            animatedWidth = value
        }

    var animEnabled: Boolean
        get() = highlightEnabled
        set(value) {
            highlightEnabled = value
        }

    var callback: OnFinishListener?
        get() = finishListener
        set(value) {
            finishListener = value
        }

    /**
     * 从第一行开始播放高亮动画
     */
    fun startAnim() {
        // Listeners are removed before cancel because cancelling also fires onAnimationEnd, which
        // would otherwise chain the next segment or report finished.
        animator?.removeAllListeners()
        animator?.cancel()
        segmentIndex = 0
        animatedWidth = 0
        playSegment()
    }

    init {
        paint.color = Color.parseColor("#FFEA5B")
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        // A software layer gives the view its own offscreen buffer, so SRC_IN composites against
        // this view's text rather than against whatever lies behind it.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null)
    }

    @JvmField
    var animator: ValueAnimator? = null

    fun playSegment() {
        if (segments.isEmpty()) {
            return
        }
        val segment = segments[segmentIndex]
        // The current index becomes the segment's stored index, so the chain continues from that
        // value rather than from the list position just read.
        segmentIndex = segment.index
        val start = segment.rect.left
        val end = segment.rect.right
        animator = ValueAnimator.ofInt(start, end)
        val animator = this.animator!!
        // Duration scales with the segment's units, e.g. a segment with duration 12 at the default
        // 300 runs for 3600 ms.
        animator.duration = (segment.duration * durationPerUnit).toLong()
        animator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                val value = animation.animatedValue as Int
                // Redraws only when the integer changes, since consecutive frames can yield the
                // same value.
                if (animatedWidth != value) {
                    animatedWidth = value
                    postInvalidate()
                }
            }
        })
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                // If more segments remain, the sweep restarts from 0 on the next one; otherwise
                // the last segment has ended and the listener is notified.
                if (segments.size > segmentIndex + 1) {
                    animatedWidth = 0
                    segmentIndex++
                    playSegment()
                } else {
                    finishListener?.onFinished()
                }
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationRepeat(animation: Animator) {

            }

        })

        animator.start()

    }

    fun getHighlightPaint(): Paint {
        return paint
    }

    @JvmField
    var animatedWidth = 0


    override fun onDetachedFromWindow() {
        animator?.removeAllListeners()
        animator?.cancel()
        animator = null
        super.onDetachedFromWindow()
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (highlightEnabled) {
            if (segmentIndex > 0) {
                for (i in 0 until segmentIndex) {
                    val segment = segments[i]
                    val rect = segment.rect
                    val highlightRect = Rect(rect.left, rect.top, rect.right, rect.bottom)
                    canvas.drawRect(highlightRect, paint)
                }
            }
            val segment = segments[segmentIndex]
            val rect = segment.rect
            // The right edge is animatedWidth itself: with rect left 40, right 200 and
            // animatedWidth 120, x 40 to 120 is highlighted.
            val highlightRect = Rect(rect.left, rect.top, animatedWidth, rect.bottom)
            canvas.drawRect(highlightRect, paint)
        }
    }

    @JvmField
    var finishListener: OnFinishListener? = null

    interface OnFinishListener {
        fun onFinished()
    }
}
