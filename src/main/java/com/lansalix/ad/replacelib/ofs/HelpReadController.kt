package com.lansalix.ad.replacelib.ofs

import com.lansalix.ad.bean.response.SingleAdDetailBean

/**
 * Help-read state: the ad being read for the user, the screen's listener and the step reached
 * (0 idle, 1 begin audio requested, 2 reading along, 3 verifying).
 */
class HelpReadController {
    var listener: HelpReadVoiceListener? = null
    var adResponse: SingleAdDetailBean? = null
    /**
     * 0 to 3 as listed above. HelpReadBeginAudioCallback sets 2 and 3.
     */
    var state: Int = 0
}
