package com.lansalix.ad.entrance

/**
 * The host's listener of a voice ad.
 */
interface IVoiceResultListener {
    /** The user read the ad; logId identifies the reward. */
    fun voiceSuccess(logId: Int)

    /**
     * code and msg say why the voice ad did not succeed.
     */
    fun voiceError(code: Int, msg: String)

    /** The SDK plays sound: the host should pause its own. */
    fun closeMediaVoice()
}
