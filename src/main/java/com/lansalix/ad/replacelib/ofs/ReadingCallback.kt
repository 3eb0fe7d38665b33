package com.lansalix.ad.replacelib.ofs

import android.media.MediaPlayer
import com.lansalix.ad.ui.activity.SpeechVoiceActivity
import com.lansalix.ad.ui.custom.XfermodeTextView

/**
 * End of the success reveal over the read text: shows the success tip, plays the success audio and
 * then moves on to the app info or landing page.
 */
class ReadingCallback(private val activity: SpeechVoiceActivity) : XfermodeTextView.OnFinishListener {

    override fun onFinished() {
        if (activity.isFinishing) {
            return
        }
        activity.updateAdTipByType("tip_success")
        val url = activity.mAudioUrl
        // With no success audio, the screen moves on at once.
        if (url.isEmpty()) {
            activity.openAppInfoOrDetail()
            return
        }
        // One helper is created on first use and shared after that.
        val helper = MediaPlayerHelper.instance ?: MediaPlayerHelper().also { MediaPlayerHelper.instance = it }
        helper.play(activity.mediaPlayer, url, MediaPlayer.OnCompletionListener {
            // This also runs when the audio fails, so the screen always moves on unless it is
            // finishing.
            if (!activity.isFinishing) {
                activity.openAppInfoOrDetail()
            }
        })
    }
}
