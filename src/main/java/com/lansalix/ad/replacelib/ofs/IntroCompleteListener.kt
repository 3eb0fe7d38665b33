package com.lansalix.ad.replacelib.ofs

import android.media.MediaPlayer
import android.view.View
import android.widget.TextView
import com.lansalix.ad.R
import com.lansalix.ad.bean.response.SingleAdDetailBean
import com.lansalix.ad.ui.activity.SpeechVoiceActivity
import com.lansalix.ad.ui.custom.CountDownCloseImg
import com.lansalix.ad.ui.custom.CustomVoiceImage

/**
 * End of the voice intro: stops the intro timer, fills the ring, gives the record button back,
 * starts the close countdown (onShowFinished leaves it to here when there is an intro) and lets the
 * entrance finish.
 */
class IntroCompleteListener(private val activity: SpeechVoiceActivity) : MediaPlayer.OnCompletionListener {

    override fun onCompletion(mp: MediaPlayer?) {
        // The player can complete after the screen is destroyed. The views are left alone then.
        if (activity.isDestroyed) {
            return
        }
        activity.introPlaying = false
        activity.timerTaskManager.cancel()
        // The ring is filled to its max even though the timer stopped it early.
        activity.voiceProgressView?.let { it.progress = it.max }
        activity.findCachedView<TextView>(R.id.tv_count_down).visibility = View.INVISIBLE
        activity.findCachedView<CustomVoiceImage>(R.id.detail_record_btn).reset()
        activity.updateAdTipByType("tip_waiting")
        activity.adDetail?.data?.let {
            // The close countdown starts only when the ad allows closing.
            if (it.showClose) {
                activity.findCachedView<CountDownCloseImg>(R.id.icon_back).startCountDown(it.delaySecondClose, false)
            }
        }
        // From step 1 this ends the entrance with onShowFinished.
        activity.mIntroController?.next()
    }
}
