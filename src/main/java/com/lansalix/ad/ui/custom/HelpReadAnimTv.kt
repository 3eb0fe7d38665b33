/*
 * Draws a string one character at a time, wrapping it to the view width. One character can be
 * drawn in a larger highlight paint and another in a restore paint. On every frame, onDraw
 * recomputes the break positions and the last line's width using the normal paint. drawText then
 * places each character, left-aligning every line except the last, which is centered. currentIndex
 * and lastIndex pick the two special characters, and an outside animator sets them. The view
 * redraws only when setMessageText or some other invalidate runs.
 */
package com.lansalix.ad.ui.custom

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import com.lansalix.ad.R

/**
 * 助读动画文本控件
 */
class HelpReadAnimTv @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): View(context, attrs, defStyleAttr) {

    /**
     * Lazy, so colors and sizes are read on first draw, after init has loaded them from the XML
     * attributes.
     */
    private val mPaint by lazy {
        val paint = Paint()
        paint.isAntiAlias = true
        paint.color = normalColor
        paint.textSize = normalTextSize.toFloat()
        paint
    }

    private val mAnimPaint by lazy {
        val paint = Paint()
        paint.isAntiAlias = true
        paint.color = selectColor
        paint.textSize = selectTextSize.toFloat()
        paint
    }

    private val mRestorePaint by lazy {
        val paint = Paint()
        paint.isAntiAlias = true
        paint.color = normalColor
        paint.textSize = normalTextSize.toFloat()
        paint
    }

    private var viewWidth:Int = 0 //view的宽度
    private var lineCount = 0 //行数
    private var lineHeight = 0 //行高
    private var textX = 0f //x坐标
    private var textY = 0f //y坐标
    private var textWidth = 0f //用于居中的文本宽度，有换行时为最后一行的宽度
    private val breakPositions: MutableList<Int> = ArrayList() //换行位置

    private var onAnimEndListener:(()->Unit)? = null

    private var messageText = ""
    /**
     * -1 means no highlighted character; drawText compares it with each index.
     */
    private var animIndex = -1
    private var restoreIndex = -1

    private var normalColor = Color.BLACK
    private var selectColor = Color.RED

    // 播放动画
    var animator:ValueAnimator? = null

    // 动画进行中
    var isAnimating = false

    val message: String?
        get() = messageText

    // 当前放大的字
    var currentIndex: Int
        get() = animIndex
        set(value) {
            // Setting the index does not invalidate, so the caller has to trigger the redraw.
            animIndex = value
        }

    // 刚恢复原样的字
    var lastIndex: Int
        get() = restoreIndex
        set(value) {
            restoreIndex = value
        }

    // 整段文字按普通字号的宽度
    val totalWidth: Float
        get() = mPaint.measureText(messageText)

    // 动画开关
    private var animEnabled = true

    // 默认大小
    private var normalTextSize = 0
    private var selectTextSize = 0

    // 动画字体增长量
    private var textSizeDelta = selectTextSize - normalTextSize

    init {
        //获取自定义的属性
        context.obtainStyledAttributes(attrs, R.styleable.HelpReadAnimTv).apply {
            normalTextSize = getDimensionPixelSize(R.styleable.HelpReadAnimTv_xz_voice_normal_tv_size,normalTextSize)
            selectTextSize = getDimensionPixelSize(R.styleable.HelpReadAnimTv_xz_voice_select_tv_size,selectTextSize)

            normalColor = getColor(R.styleable.HelpReadAnimTv_xz_voice_normal_collor,normalColor)
            selectColor = getColor(R.styleable.HelpReadAnimTv_xz_voice_select_color,selectColor)
            // Recomputed here because the field initializer above ran while both sizes were still
            // 0.
            textSizeDelta = selectTextSize - normalTextSize
        }
    }

    /**
     * 绘制文字
     */
    private fun drawText(canvas: Canvas) {

        try {
            textX = 0f //每次重新绘制文字时，初始化x

            // 当前时第几个换行
            var breakIndex = 0
            messageText.forEachIndexed {i,c->
                // 当前这个字，要用的画笔
                val curPaint = when{
                    // Breaks were measured with the normal paint. The highlighted character's
                    // wider advance in the textX update below therefore shifts the rest of its
                    // line to the right.
                    i==animIndex&&!TextUtils.isEmpty(c.toString())-> mAnimPaint
                    i==restoreIndex -> mRestorePaint
                    else -> mPaint
                }

                breakPositions.forEachIndexed { index, it ->
                    if(i==it){
                        textX = if(index == breakPositions.size-1){
                            // 尾行，当前行是属于居中
                            (viewWidth - textWidth) / 2
                        }else {
                            // 靠左对齐
                            0f
                        }
                        breakIndex = index + 1
                    }
                }

                //没有换行，居中显示
                if (breakPositions.size <= 0 && i == 0) {
                    // Text without breaks is centered once, at its first character.
                    textX = (viewWidth - textWidth) / 2
                }

                // The baseline is textY plus one lineHeight per break passed, so line n sits n
                // line heights below the first.
                canvas.drawText(
                    c.toString(),
                    textX,
                    (textY) + lineHeight * (breakIndex),
                    curPaint
                )
                textX += curPaint.measureText(c.toString()) //将下一个字的起始位置向后移
            }
        }catch (e:Throwable){
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val message = messageText //文字内容

        // 用来计算每一行里面的文字
        val textPaint = mPaint

        breakPositions.clear()//每次刷新 都要先重置 防止重复添加 重复叠加

        val fontMetrics = textPaint.fontMetrics
        // Line height spans from the font's top to its descent, plus 2 px, and textY uses it as
        // the first baseline. E.g. top -28.4 and descent 7.1 give 36 + 2 = 38.
        lineHeight = Math.ceil((fontMetrics.descent - fontMetrics.top).toDouble()).toInt() + 2
        textY = lineHeight.toFloat()

        val length = message.length
        var lineWidth = 0 //当前宽度
        var i = 0
        // While viewWidth is still 0, every character after the first overflows, so each one gets
        // its own line.
        while (i < length) {
            val char = message[i]
            val width = FloatArray(1)
            textPaint.getTextWidths(char.toString(), width)
            lineWidth += Math.ceil(width[0].toDouble()).toInt()
            // A character alone on its line stays there even when wider than the view.
            if (lineWidth > viewWidth && lineWidth > Math.ceil(width[0].toDouble())) {
                lineCount++
                breakPositions.add(i)

                // Stepping back makes the loop measure the overflowing character again as the
                // first of the new line. E.g. five 10 px characters in a 25 px view break at 2 and
                // 4, giving three lines.
                i--
                lineWidth = 0
            } else if (i == length - 1) {
                lineCount++
            }
            i++
        }


        val charPaint = mPaint
        //统计用于居中的文字宽度，有换行时只计最后一行
        var fullTextWidth = 0f
        var leadingLinesWidth = 0f

        // Everything before the last break belongs to earlier lines, so subtracting it leaves the
        // last line's width. With breaks [2, 4] and 10 px characters, this is 50 - 40 = 10.
        val trimStartIndex = if(breakPositions.size>0) breakPositions.last() else -1
        for (i in message.indices) {
            val ch = message[i]
            val charWidth = charPaint.measureText(ch.toString())
            if(trimStartIndex>0 && trimStartIndex>i){
                leadingLinesWidth+= charWidth
            }
            fullTextWidth += charWidth
        }
        textWidth = fullTextWidth - leadingLinesWidth

        drawText(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // viewWidth stays 0 until the first size change, and onDraw wraps against it.
        this.viewWidth = measuredWidth
    }

    fun setMessageText(message: String) {
        this@HelpReadAnimTv.messageText = message
        this@HelpReadAnimTv.invalidate()
    }

    fun setOnAnimEndListener(block:()->Unit) {
        this@HelpReadAnimTv.onAnimEndListener = block
    }

    /**
     * Only forwards to the listener set through setOnAnimEndListener; nothing in this class calls
     * it.
     */
    fun notifyAnimEnd() {
        onAnimEndListener?.invoke()
    }
}
