/*
 * Counts down on the red-packet page, logging the seconds left on each tick and marking the page
 * closable when it finishes.
 */
package com.lansalix.ad.replacelib.ofs

import android.os.CountDownTimer
import com.lansalix.ad.ui.activity.SpeechWebActivity

/**
 * The red-packet page may be closed only after this countdown.
 */
class WebCountDownTimer(
    private val activity: SpeechWebActivity,
    millisInFuture: Long,
    countDownInterval: Long
) : CountDownTimer(millisInFuture, countDownInterval) {
    override fun onTick(millisUntilFinished: Long) {
        // Integer division floors, so 2999 ms logs 2s.
        AppUtils.log("web close in ${millisUntilFinished / 1000}s")
    }

    override fun onFinish() {
        activity.canClose = true
    }
}
