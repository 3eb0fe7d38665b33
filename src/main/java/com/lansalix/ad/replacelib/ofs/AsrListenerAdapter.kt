package com.lansalix.ad.replacelib.ofs

import com.baidu.speech.EventListener
import org.json.JSONObject

/**
 * Turns the recogniser's events into bridge calls: ready to listen, the final text, or the error
 * code (the recogniser's sub_error, e.g. 3101 when no speech was heard).
 */
class AsrListenerAdapter(private val bridge: RecorderAsrBridge) : EventListener {

    override fun onEvent(name: String, params: String?, data: ByteArray?, offset: Int, length: Int) {
        when (name) {
            "asr.ready" -> bridge.onReady()
            "asr.partial" -> {
                // params may be null; "{}" makes every opt call return its default, so nothing is
                // reported.
                val json = JSONObject(params ?: "{}")
                // Only the final result is passed on; partial results heard while speaking are
                // ignored.
                if (json.optString("result_type") == "final_result") {
                    val text = json.optString("best_result").ifEmpty {
                        json.optJSONArray("results_recognition")?.optString(0) ?: ""
                    }
                    bridge.onResult(text)
                }
            }
            "asr.finish" -> {
                val json = JSONObject(params ?: "{}")
                if (json.optInt("error") != 0) {
                    // sub_error is preferred; when it is absent the top-level error code is
                    // reported.
                    bridge.onError(json.optInt("sub_error", json.optInt("error")))
                }
            }
        }
    }
}
