package com.lansalix.ad.replacelib.ofs

import java.io.Serializable

/**
 * One APK for Speech_MyDownloadService (extra "ywSDKFileInfo"): saved as <downloadPath>/<fileName>.apk;
 * extra is the ad's logId.
 */
class DownloadFileInfo(
    var fileName: String = "",
    var url: String = "",
    var iconUrl: String? = null,
    var extra: Int = 0
) : Serializable {
    /**
     * Lists all four fields, for logging.
     */
    override fun toString(): String {
        return "DownloadFileInfo(fileName=$fileName, url=$url, iconUrl=$iconUrl, extra=$extra)"
    }
}
