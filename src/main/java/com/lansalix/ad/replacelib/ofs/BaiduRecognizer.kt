package com.lansalix.ad.replacelib.ofs

import android.content.Context
import com.baidu.speech.EventListener
import com.baidu.speech.EventManager
import org.json.JSONObject

/**
 * Baidu speech recognition for the reading screen: "asr.start" while the record button is held
 * (the recogniser records the microphone itself), "asr.stop" on release; the recogniser's events go
 * to the given AsrListenerAdapter.
 */
class BaiduRecognizer(context: Context, listener: AsrListenerAdapter) {

    /**
     * Shared by all instances: set by any recogniser's ready event and never reset here.
     */
    companion object {
        /** True once the shared recogniser has reported "asr.ready". */
        var initialized = false

        /** True while a wake-word (kws) model is loaded; it must be unloaded before release. */
        var kwsLoaded = false
    }

    var asr: EventManager? = RecognizerUtils.obtain(context)

    /**
     * Wraps the given listener so that initialized is set before the adapter sees "asr.ready".
     */
    val eventListener: EventListener = EventListener { name, params, data, offset, length ->
        if (name == "asr.ready") {
            initialized = true
        }
        listener.onEvent(name, params, data, offset, length)
    }

    init {
        asr?.registerListener(eventListener)
    }

    fun start() {
        // Touch mode: the recognition ends when asr.stop is sent, not on a pause in speech.
        val params = JSONObject()
            .put("vad", "touch")
            .put("pid", 1537)
            .put("accept-audio-volume", false)
        // asr is null when obtain returned none; then start, stop and cancel send nothing.
        asr?.send("asr.start", params.toString(), null, 0, 0)
    }

    fun stop() {
        asr?.send("asr.stop", "{}", null, 0, 0)
    }

    fun cancel() {
        asr?.send("asr.cancel", "{}", null, 0, 0)
    }
}
