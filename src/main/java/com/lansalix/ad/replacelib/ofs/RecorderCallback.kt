package com.lansalix.ad.replacelib.ofs

import com.lansalix.ad.ui.activity.SpeechVoiceActivity

/**
 * Receives what the recorder (or the recogniser through RecorderAsrBridge) reports and passes it to
 * the engine's listener on the screen's main thread.
 */
class RecorderCallback(private val engine: VoiceEngine, private val activity: SpeechVoiceActivity) {

    fun onReady() {
        // engine.listener is read when the posted block runs, so a listener cleared before then
        // receives nothing.
        activity.runOnUiThread { engine.listener?.onReady() }
    }

    fun onResult(text: String) {
        activity.runOnUiThread { engine.listener?.onResult(text) }
    }

    fun onError(code: Int) {
        activity.runOnUiThread { engine.listener?.onError(code) }
    }

    /**
     * A plain recording (no recogniser) ended: with voice in it the read goes to verification without
     * a text, otherwise it is the "no voice" error 3101.
     */
    fun onRecorded(heard: Boolean) {
        // An empty text marks a read that had voice but no recognised words.
        if (heard) onResult("") else onError(3101)
    }
}
