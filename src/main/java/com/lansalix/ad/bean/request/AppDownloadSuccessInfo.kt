package com.lansalix.ad.bean.request

/**
 * Report of an advertised app installed; packageName is the broadcast's "package:<name>".
 */
class AppDownloadSuccessInfo(
    var pageId: Int = 0,
    var adId: Int = 0,
    var logId: Int = 0,
    var titleId: Int = 0,
    var sloganId: Int = 0,
    var packageName: String? = null
)
