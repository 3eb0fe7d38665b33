package com.lansalix.ad.replacelib.ofs

/**
 * Fire-and-forget answer of an event report: logs the outcome.
 */
class ReportCallback : DataCallback {
    override fun getDataSuccess(data: Any?) {
        AppUtils.logD("ReportCallback success")
    }

    override fun getDataFail(error: String?, code: Int) {
        AppUtils.logE("ReportCallback fail $code $error")
    }
}
