package com.lansalix.ad.replacelib.ofs

/**
 * Takes the engine's results to the VoiceManager: a heard text goes to verification, an error to the
 * screen.
 */
class EngineResultListener(private val manager: VoiceManager) {

    fun onReady() {
        manager.resultListener?.showReadingTip()
    }

    fun onResult(text: String) {
        // Results that arrive with no ad detail are dropped.
        val detail = manager.adDetail ?: return
        manager.handleReadResult(detail, text, 0)
    }

    fun onError(code: Int) {
        when (code) {
            9001 -> manager.resultListener?.showPermissionTip()
            3101 -> manager.resultListener?.showNoVoiceGuide(code)
        }
        // handleError runs for every code, after the specific tip for 9001 or 3101.
        manager.resultListener?.handleError(code)
    }
}
