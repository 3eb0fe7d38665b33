/*
 * Shows a close control that starts disabled. It can run a countdown first, then swaps the
 * countdown texts for an enabled close icon. startCountDown shows the time and unit texts and
 * hides the icon while keeping its space. It then hands this view to a CloseCountDownTimer, which
 * is started once. A delay of zero or less goes straight to showClose, the only place that enables
 * the view. showClose applies mCloseResId, so setCloseImage or setTintColor must run before
 * showClose to change the image it uses.
 */
package com.lansalix.ad.ui.custom

import android.content.Context
import android.graphics.Color
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.lansalix.ad.R
import com.lansalix.ad.replacelib.ofs.CloseCountDownTimer

/**
 * 自定义倒计时关闭图标
 */
class CountDownCloseImg @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Set at most once. Later startCountDown calls while it is non-null only change visibility and
     * start no second timer.
     */
    private var timer: CountDownTimer? = null
    val mIvClose: ImageView
    val mTextView: TextView
    val mTextUnit: TextView

    // 默认关闭按钮资源
    var mCloseResId:Int = R.drawable.xz_voice_web_close

    init {
        // Starts disabled; only showClose turns it on.
        isEnabled = false
        View.inflate(context,R.layout.xzvoice_countdown_close_view,this)
        mIvClose = findViewById(R.id.iv_close_img)
        mTextView = findViewById(R.id.tv_time)
        mTextUnit = findViewById(R.id.tv_time_unit)
    }

    /**
     * 展示关闭按钮
     */
    fun showClose() {
        visibility = View.VISIBLE
        // 隐藏倒计时
        mTextView.visibility = View.GONE
        mTextUnit.visibility = View.GONE

        // 展示关闭按钮
        mIvClose.setImageResource(mCloseResId)
        mIvClose.visibility = View.VISIBLE

        isEnabled = true
    }

    /**
     * 延迟 delay 秒后展示关闭按钮
     */
    fun showClose(delay: Int) {
        startCountDown(delay, false)
    }

    /**
     * 设置关闭按钮图片
     */
    fun setCloseImage(resId: Int) {
        mCloseResId = resId
        mIvClose.setImageResource(resId)
    }

    /**
     * 设置颜色
     */
    fun setTintColor(closeResId: Int,color:String="#ffffff") {
        this.mCloseResId = closeResId
        // Color.parseColor throws on a malformed string. The catch keeps whatever colors were
        // already applied, and mCloseResId has been stored before this either way.
        try {
            mTextView.setTextColor(Color.parseColor(color))
            mTextUnit.setTextColor(Color.parseColor(color))
            mIvClose.setColorFilter(Color.parseColor(color))
        }catch (e:Throwable){
        }
    }

    fun startCountDown(
        delay: Int,
        needClose: Boolean = true,
        needSkip: Boolean = false,
        unitText: String = "s") {
        if (delay > 0) {
            // 显示倒计时
            mTextView.visibility = View.VISIBLE
            mTextUnit.visibility = View.VISIBLE

            mIvClose.visibility = View.INVISIBLE

            // 倒计时
            if(timer == null) {
                // The timer gets the delay as milliseconds with a 1000 ms tick, e.g. delay 5 gives
                // 5000 ms. needClose defaults to true here, but showClose(delay) passes false.
                timer = CloseCountDownTimer(this@CountDownCloseImg, needClose, unitText, needSkip, delay, delay * 1000L, 1000).also { it.start() }
            }
        } else {
            // 展示关闭图标
            showClose()
        }
    }
}
