/*
 * Both data and adIsExist are nullable, so a missing data object and a missing flag each parse as
 * null.
 */
package com.lansalix.ad.bean.response

import java.io.Serializable

/**
 * Answer of ApiConfig.checkStatusUrl.
 */
class UploadSpeechResult : BaseResponse<UploadSpeechResult.StatusData?>() {
    class StatusData : Serializable {
        var adIsExist: Boolean? = null
    }
}
