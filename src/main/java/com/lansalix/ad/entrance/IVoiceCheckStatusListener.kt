package com.lansalix.ad.entrance

/**
 * The host's listener of checkAdSpeechStatus.
 */
interface IVoiceCheckStatusListener {
    /** A voice ad is available for this user. */
    fun checkStatusSuccess()

    /**
     * Called when checkAdSpeechStatus does not report an available voice ad.
     */
    fun checkStatusFail()
}
