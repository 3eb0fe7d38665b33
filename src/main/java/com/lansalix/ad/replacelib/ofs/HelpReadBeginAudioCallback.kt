package com.lansalix.ad.replacelib.ofs

/**
 * Drives help reading from the begin audio: when it starts the text is animated along for its
 * length; when it ends the read goes to verification.
 */
class HelpReadBeginAudioCallback(private val controller: HelpReadController) : AudioPlayer.PlayCallback {

    override fun onStart(duration: Long) {
        // States as listed on HelpReadController.
        controller.state = 2
        controller.listener?.onShowAnimView()
        controller.listener?.onAnim(duration)
    }

    override fun onComplete() {
        controller.state = 3
        // onVerify runs even with no ad, but onComplete needs one, so it is skipped when
        // adResponse is null.
        controller.listener?.onVerify()
        val adResponse = controller.adResponse ?: return
        controller.listener?.onComplete(adResponse)
    }
}
