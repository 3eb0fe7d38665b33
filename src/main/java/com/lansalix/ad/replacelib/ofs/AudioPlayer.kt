package com.lansalix.ad.replacelib.ofs

import android.media.MediaPlayer

/**
 * Plays one audio URL at a time (the help-read begin audio) through a MediaPlayer it keeps.
 */
class AudioPlayer private constructor() {

    companion object {
        private var instance: AudioPlayer? = null

        @Synchronized
        fun getInstance(): AudioPlayer {
            // Created on first use; @Synchronized keeps two threads from creating two instances.
            return instance ?: AudioPlayer().also { instance = it }
        }
    }

    var player: MediaPlayer? = null

    /**
     * Starts url as soon as it is prepared; callback hears the start (with the duration in ms) and the
     * end. An audio that cannot be played ends right away.
     */
    fun play(url: String, callback: PlayCallback) {
        // One MediaPlayer is reused. reset() returns it to idle so a new URL can be set even while
        // another plays.
        val mediaPlayer = player ?: MediaPlayer().also { player = it }
        try {
            mediaPlayer.reset()
            mediaPlayer.setDataSource(url)
            mediaPlayer.setOnPreparedListener {
                it.start()
                callback.onStart(it.duration.toLong())
            }
            mediaPlayer.setOnCompletionListener { callback.onComplete() }
            // Returning true marks the error as handled, so the completion listener is not called
            // as well and the callback ends once.
            mediaPlayer.setOnErrorListener { _, _, _ ->
                callback.onComplete()
                true
            }
            mediaPlayer.prepareAsync()
        } catch (e: Throwable) {
            AppUtils.logE("play audio failed: " + e.message)
            // Reported after the caller's own steps, as a played audio would be.
            HandlerHolder.handler.post { callback.onComplete() }
        }
    }

    interface PlayCallback {
        fun onStart(duration: Long)

        fun onComplete()
    }
}
