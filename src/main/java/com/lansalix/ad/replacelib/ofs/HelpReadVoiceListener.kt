package com.lansalix.ad.replacelib.ofs

import com.lansalix.ad.bean.response.SingleAdDetailBean

/**
 * Steps of help reading, in call order: onPrepare, onPlaying, onShowAnimView, onAnim, onVerify,
 * onComplete.
 */
interface HelpReadVoiceListener {
    fun onPrepare()

    /**
     * duration is the begin audio's length, as passed to its onStart.
     */
    fun onAnim(duration: Long)

    fun onComplete(adDetail: SingleAdDetailBean)

    fun onPlaying()

    fun onVerify()

    fun onShowAnimView()
}
