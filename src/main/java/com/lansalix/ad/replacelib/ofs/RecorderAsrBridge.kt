package com.lansalix.ad.replacelib.ofs

/**
 * Hands the recogniser's outcome to the recorder's callback, so recognition and plain recording
 * reach the engine the same way.
 */
class RecorderAsrBridge(private val recorder: AudioRecorder?) {

    /**
     * With no recorder, or a recorder without a callback, every outcome is silently dropped.
     */
    fun onReady() {
        recorder?.callback?.onReady()
    }

    fun onResult(text: String) {
        recorder?.callback?.onResult(text)
    }

    fun onError(code: Int) {
        recorder?.callback?.onError(code)
    }
}
