package com.lansalix.ad.replacelib.ofs

import android.media.MediaPlayer

/**
 * Plays an audio URL on the screen's MediaPlayer, which is reused for one audio after another.
 */
class MediaPlayerHelper {

    companion object {
        /**
         * A shared holder, filled by ReadingCallback on first use.
         */
        var instance: MediaPlayerHelper? = null
    }

    /**
     * Starts url once prepared. onComplete is also called when the audio cannot be played, so a
     * caller waiting for the end is never left waiting.
     */
    fun play(mediaPlayer: MediaPlayer, url: String, onComplete: MediaPlayer.OnCompletionListener) {
        try {
            // The player may still hold the previous audio.
            mediaPlayer.reset()
            mediaPlayer.setDataSource(url)
            mediaPlayer.setOnPreparedListener { it.start() }
            mediaPlayer.setOnCompletionListener(onComplete)
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener. onComplete then runs once.
            mediaPlayer.setOnErrorListener { mp, _, _ ->
                onComplete.onCompletion(mp)
                true
            }
            mediaPlayer.prepareAsync()
        } catch (e: Throwable) {
            AppUtils.logE("play audio failed: " + e.message)
            // Reached when setDataSource or prepareAsync throws, for example on a bad URL.
            onComplete.onCompletion(mediaPlayer)
        }
    }
}
