/*
 * Draws expanding concentric circles around the view center while animating is true, redrawing
 * itself every frame. Each frame draws every ring at its current radius and alpha. Rings still
 * inside half the width grow by speed. A new ring starts at initWidth once the newest one has
 * moved density pixels past it. Setting animating to false stops both the drawing and the
 * invalidate loop; to resume, a caller must set it back to true and invalidate.
 */
package com.lansalix.ad.ui.custom

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.lansalix.ad.R
import com.lansalix.ad.entrance.SpeechVoice
import com.lansalix.ad.replacelib.ofs.AppUtils

/**
 * 扩散view
 */
class RippleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): View(context, attrs, defStyleAttr) {

    /**
     * One ring's radius in pixels and its paint alpha from 0 to 255.
     */
    class Ripple(var radius: Float, var alpha: Int)

    private val mPaint by lazy {
        Paint()
    }

    private var width: Float = 0f
    private var height: Float = 0f

    var animating = true
    private var ripples:MutableList<Ripple> =  java.util.ArrayList()

    //默认圆环基础属性
    private var rippleColor:Int = 0
    private var speed:Float = 0f
    /**
     * Read in dp from XML and converted to pixels in setupPaint. It is the distance the newest
     * ring must travel before the next one starts.
     */
    private var density:Int = 0
    private var fill:Boolean = false
    private var alphaFade:Boolean = false
    private var initWidth:Float = 0f

    init {
        context.obtainStyledAttributes(attrs, R.styleable.RippleView).apply {
            rippleColor  = getColor(R.styleable.RippleView_cColor, Color.BLUE)
            speed  = getFloat(R.styleable.RippleView_cSpeed, 1f)
            density  = getInt(R.styleable.RippleView_cDensity, 10)
            fill  = getBoolean(R.styleable.RippleView_cIsFill, false)
            alphaFade  = getBoolean(R.styleable.RippleView_cIsAlpha, false)
            initWidth  = getFloat(R.styleable.RippleView_cInitWidth, AppUtils.dp2px(60f).toFloat())
        }.recycle()

        setupPaint()
    }

    private fun setupPaint() {
        mPaint.apply {
            color = rippleColor
            // One divided by the display density, e.g. about 0.33 px at density 3.
            strokeWidth = 1 / SpeechVoice.application.resources.displayMetrics.density

            style = if (fill) Paint.Style.FILL else Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
            isAntiAlias = true
        }

        //添加第一个圆环
        val ripple = Ripple(initWidth, 255)
        // The first ring is added here, so the list already holds an entry when onDraw checks its
        // last one.
        ripples.add(ripple)

        //格式换间距参数
        density = AppUtils.dp2px(density)

        //设置背景色为透明
        setBackgroundColor(Color.TRANSPARENT)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (animating) {
            canvas.save()
            val size: Int = ripples.size
            for (i in 0 until size) {
                val ripple = ripples[i]
                mPaint.alpha = ripple.alpha
                canvas.drawCircle(width / 2, height / 2, ripple.radius - mPaint.strokeWidth, mPaint)
                // A ring past half the width is still drawn each frame, but it stops growing and
                // keeps its last alpha.
                if (ripple.radius > width / 2) {
                    continue
                }
                if (alphaFade) {
                    // Alpha falls linearly toward 0 at the edge. E.g. width 240 and radius 60 give
                    // 255 - 60 * 255 / 120 = 127.
                    val alpha = 255 - ripple.radius * (255 / (width.toDouble() / 2))
                    ripple.alpha = alpha.toInt()
                }
                //添加当前扩散
                ripple.radius = ripple.radius + speed
            }

            //如果上一个扩散已经离开距离的指定距离，则重新创建一个
            if (ripples.size > 0) {
                val ripple: Ripple = ripples[ripples.size - 1]
                // E.g. initWidth 60 px and density 30 px add a ring once the newest passes radius
                // 90.
                if (ripple.radius > density + initWidth) {
                    ripples.add(Ripple(initWidth, 255))
                }
            }


            // Invalidating from onDraw schedules the next frame, so the animation keeps running
            // while animating stays true.
            invalidate()
            canvas.restore()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)

        // Any mode other than EXACTLY, including AT_MOST, falls back to 120 dp. onDraw derives the
        // center from these fields.
        width =  if (widthMode != MeasureSpec.EXACTLY) {
            AppUtils.dp2px(120f).toFloat()
        } else {
            widthSize.toFloat()
        }

        height =  if (heightMode != MeasureSpec.EXACTLY) {
            AppUtils.dp2px(120f).toFloat()
        } else {
            heightSize.toFloat()
        }
        setMeasuredDimension(width.toInt(), height.toInt())
    }
}
