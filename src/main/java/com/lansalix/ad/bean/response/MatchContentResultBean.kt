package com.lansalix.ad.bean.response

/**
 * Verdict on what the user read; logId goes to the host's voiceSuccess, audio is played after.
 */
class MatchContentResultBean : BaseResponse<MatchContentResultBean>() {
    /**
     * 0 when the server omits it.
     */
    var logId: Int = 0
    var audio: String = ""
}
