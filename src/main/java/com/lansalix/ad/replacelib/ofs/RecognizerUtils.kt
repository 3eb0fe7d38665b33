package com.lansalix.ad.replacelib.ofs

import android.content.Context
import com.baidu.speech.EventManager
import com.baidu.speech.EventManagerFactory

/**
 * Holds the recogniser shared by the reading screens.
 */
object RecognizerUtils {

    private var asr: EventManager? = null

    fun obtain(context: Context): EventManager {
        // Built with the application context, so the shared recogniser holds no activity.
        return asr ?: EventManagerFactory.create(context.applicationContext, "asr").also { asr = it }
    }

    /**
     * Drops the shared recogniser after cancelling what it is doing; the next obtain creates a new one.
     */
    fun release() {
        // Cancelled before being dropped, so a running recognition does not go on with no holder.
        asr?.send("asr.cancel", "{}", null, 0, 0)
        asr = null
    }
}
