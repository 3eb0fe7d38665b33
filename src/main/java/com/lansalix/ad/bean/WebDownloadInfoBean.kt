package com.lansalix.ad.bean

/**
 * Download state sent to the page's download_result(json).
 */
class WebDownloadInfoBean(
    var appName: String = "",
    var appPackageName: String = "",
    var progress: String = "",
    var finished: Boolean = false
)
