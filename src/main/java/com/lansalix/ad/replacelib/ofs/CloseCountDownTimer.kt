package com.lansalix.ad.replacelib.ofs

import android.os.CountDownTimer
import android.view.View
import android.widget.ImageView
import com.lansalix.ad.R
import com.lansalix.ad.ui.activity.SpeechVoiceAppInfoActivity
import com.lansalix.ad.ui.custom.CountDownCloseImg

/**
 * Countdown before a page may be closed. On a CountDownCloseImg it shows the seconds left and then
 * the close icon (needClose: the view can already be tapped while counting). On the app-info page it
 * allows closing and shows its close icon when it ends.
 */
class CloseCountDownTimer : CountDownTimer {

    private var view: CountDownCloseImg? = null
    private var unitText = "s"
    private var activity: SpeechVoiceAppInfoActivity? = null

    constructor(
        view: CountDownCloseImg,
        needClose: Boolean,
        unitText: String,
        needSkip: Boolean,
        delaySeconds: Int,
        millisInFuture: Long,
        countDownInterval: Long
    ) : super(millisInFuture, countDownInterval) {
        this.view = view
        this.unitText = unitText
        // needClose decides whether taps work while the seconds count down.
        view.isEnabled = needClose
        // The first number shows at once, before the first tick.
        view.mTextView.text = delaySeconds.toString()
        view.mTextUnit.text = unitText
    }

    /**
     * For the app-info page: ticks show nothing, and onFinish only unlocks closing.
     */
    constructor(activity: SpeechVoiceAppInfoActivity, millisInFuture: Long, countDownInterval: Long) :
        super(millisInFuture, countDownInterval) {
        this.activity = activity
    }

    override fun onTick(millisUntilFinished: Long) {
        view?.let {
            // Rounds up so 0 never shows before onFinish: 4200 ms left shows 5, 1 ms shows 1.
            it.mTextView.text = ((millisUntilFinished + 999) / 1000).toString()
            it.mTextUnit.text = unitText
        }
    }

    override fun onFinish() {
        view?.showClose()
        activity?.let {
            it.canClose = true
            it.findViewById<ImageView>(R.id.iv_close).visibility = View.VISIBLE
        }
    }
}
