package com.lansalix.ad.bean.request

import java.io.Serializable

/**
 * The ad a web page was opened for (extra "baseAdInfo"); fromPage 2 = from the more-ads list,
 * 6 = from the reading page.
 */
class BaseAdInfo : Serializable {
    /**
     * Defaults to 0, which is neither of the two pages above.
     */
    var fromPage: Int = 0
    var downloadFromDetail: Int = 0
    var delaySeconds: Int = 0
    var logId: Int = 0
    var titleId: Int = 0
    var sloganId: Int = 0
    var pageId: Int = 0
    var adId: Int = 0
    var iconUrl: String? = null
}
