package com.lansalix.ad.replacelib.ofs

/**
 * Fire-and-forget answer of the microphone-permission report: logs the outcome.
 */
class PermissionCallback : DataCallback {
    override fun getDataSuccess(data: Any?) {
        AppUtils.logD("PermissionCallback success")
    }

    override fun getDataFail(error: String?, code: Int) {
        AppUtils.logE("PermissionCallback fail $code $error")
    }
}
