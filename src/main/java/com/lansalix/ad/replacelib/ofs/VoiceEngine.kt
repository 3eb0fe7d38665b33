package com.lansalix.ad.replacelib.ofs

import com.lansalix.ad.ui.activity.SpeechVoiceActivity

/**
 * The reading screen's recording parts: the recogniser when there is one (platform 1), otherwise the
 * plain recorder; results go to listener.
 */
class VoiceEngine {
    var activity: SpeechVoiceActivity? = null
    var recorder: AudioRecorder? = null
    var baiduRecognizer: BaiduRecognizer? = null
    var listener: EngineResultListener? = null

    fun start() {
        // Without a screen nothing starts; stop and cancel make no such check.
        if (activity == null) {
            return
        }
        val recognizer = baiduRecognizer
        // When a recogniser is set it takes precedence, and the recorder is left untouched.
        if (recognizer != null) recognizer.start() else recorder?.start()
    }

    fun stop() {
        val recognizer = baiduRecognizer
        if (recognizer != null) recognizer.stop() else recorder?.stop()
    }

    fun cancel() {
        val recognizer = baiduRecognizer
        if (recognizer != null) recognizer.cancel() else recorder?.cancel()
    }
}
