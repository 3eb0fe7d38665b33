package com.lansalix.ad.replacelib.ofs

/**
 * The ad server's endpoints. BASE_URL is the server (this machine by default); set it before the first
 * request to point the SDK elsewhere.
 */
object ApiConfig {

    /** Answer code of a successful request. */
    const val SUCCESS_CODE = 200

    /**
     * JvmStatic so that Java callers reach it statically. The value must end with "/".
     */
    @JvmStatic
    var BASE_URL: String = "http://127.0.0.1:18081/"

    /**
     * Getters, not stored values, so a BASE_URL changed later is picked up by every endpoint.
     */
    val checkStatusUrl: String get() = BASE_URL + "voice/checkStatus"
    val loginUrl: String get() = BASE_URL + "voice/login"
    val detailUrl: String get() = BASE_URL + "voice/detail"
    val reportUrl: String get() = BASE_URL + "voice/report"
    val REPORT_URL: String get() = reportUrl
    val UNREAD_EXIT_URL: String get() = BASE_URL + "voice/unreadExit"
    val moreAdUrl: String get() = BASE_URL + "voice/moreAd"
    val installUrl: String get() = BASE_URL + "voice/install"
    val installSuccessUrl: String get() = BASE_URL + "voice/installSuccess"
}
