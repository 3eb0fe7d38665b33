package com.lansalix.ad.replacelib.ofs

/**
 * Fire-and-forget answer of a report or list call: logs the outcome.
 */
class ApiCallback : DataCallback {
    override fun getDataSuccess(data: Any?) {
        AppUtils.logD("ApiCallback success")
    }

    override fun getDataFail(error: String?, code: Int) {
        // Logged only in debug mode; nothing reaches the user.
        AppUtils.logE("ApiCallback fail $code $error")
    }
}

/** The report callbacks the screens name: each only logs the outcome. */
typealias ReportCallback = ApiCallback
typealias PermissionCallback = ApiCallback
typealias UnreadExitCallback = ApiCallback
