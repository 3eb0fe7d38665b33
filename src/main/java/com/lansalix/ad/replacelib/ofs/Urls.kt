/*
 * Builds each endpoint address on every read, so a changed ApiConfig.BASE_URL or reportUrl applies
 * to the next request.
 */
package com.lansalix.ad.replacelib.ofs

/**
 * Endpoints of the reading page, on ApiConfig.BASE_URL.
 */
object Urls {
    val PAGE_CONFIG: String get() = ApiConfig.BASE_URL + "voice/pageConfig"
    val REPORT: String get() = ApiConfig.reportUrl
    val RETRY_INSTALL: String get() = ApiConfig.BASE_URL + "voice/retryInstall"
    val AUDIO_PERMISSION: String get() = ApiConfig.BASE_URL + "voice/audioPermission"
    val READ_SUCCESS: String get() = ApiConfig.BASE_URL + "voice/readSuccess"
    val MATCH_CONTENT: String get() = ApiConfig.BASE_URL + "voice/matchContent"
}
