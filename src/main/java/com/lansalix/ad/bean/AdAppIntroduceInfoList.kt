package com.lansalix.ad.bean

import java.io.Serializable

/**
 * One cue of the voice introduction: at timeLine (seconds, e.g. "2.5") show text, and switch the
 * poster page when switchImg.
 */
class AdAppIntroduceInfoList : Serializable {
    /**
     * Kept as text, and empty when the server omits it.
     */
    var timeLine: String = ""
    var text: String? = null
    var switchImg: Boolean = false
}
