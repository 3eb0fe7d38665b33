package com.lansalix.ad.replacelib.ofs

/**
 * Fire-and-forget answer of the unread-exit report: logs the outcome.
 */
class UnreadExitCallback : DataCallback {
    override fun getDataSuccess(data: Any?) {
        AppUtils.logD("UnreadExitCallback success")
    }

    override fun getDataFail(error: String?, code: Int) {
        AppUtils.logE("UnreadExitCallback fail $code $error")
    }
}
