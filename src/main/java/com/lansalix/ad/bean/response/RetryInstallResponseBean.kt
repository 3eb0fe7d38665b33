package com.lansalix.ad.bean.response

/**
 * An ad whose app was downloaded but not yet installed (Urls.RETRY_INSTALL).
 */
class RetryInstallResponseBean : BaseResponse<RetryInstallResponseBean>() {
    /**
     * Null when absent; the ids are then 0.
     */
    var packageName: String? = null
    var pageId: Int = 0
    var adId: Int = 0
    var logId: Int = 0
    var titleId: Int = 0
    var sloganId: Int = 0
}
