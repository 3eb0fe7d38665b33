package com.lansalix.ad.replacelib.ofs

import com.lansalix.ad.bean.response.MatchContentResultBean

/**
 * The reading screen as VoiceManager sees it.
 */
interface VoiceResultView : ActivityView {
    fun showPermissionTip()

    fun showNoVoiceGuide(type: Int)

    fun showMatchResult(result: MatchContentResultBean?)

    fun showReadingTip()

    /**
     * Gets the server's codes, or 2100 for a network failure.
     */
    fun handleError(errorCode: Int)
}
