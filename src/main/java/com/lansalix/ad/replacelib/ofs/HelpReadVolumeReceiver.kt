package com.lansalix.ad.replacelib.ofs

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.AudioManager

/**
 * Waits for the music volume to rise above 0 (help reading is held back while it is silent), then
 * stops listening and calls onVolumeUp once.
 */
class HelpReadVolumeReceiver(val context: Context, private val onVolumeUp: () -> Unit) : BroadcastReceiver() {

    val action = "android.media.VOLUME_CHANGED_ACTION"

    var notified = false

    fun getAudioManager(): AudioManager? {
        return context.getSystemService(Context.AUDIO_SERVICE) as AudioManager?
    }

    fun getCurrentVolume(): Int {
        // -1 when there is no audio service, which counts as silent.
        return getAudioManager()?.getStreamVolume(AudioManager.STREAM_MUSIC) ?: -1
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // notified turns away a second broadcast that was already queued before the receiver was
        // unregistered.
        if (intent?.action != action || notified || getCurrentVolume() <= 0) {
            return
        }
        notified = true
        // Unregistering throws if the receiver is no longer registered. That is ignored because
        // the wait is over either way.
        try {
            this.context.unregisterReceiver(this)
        } catch (e: Throwable) {
        }
        onVolumeUp()
    }
}
