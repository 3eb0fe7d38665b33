package com.lansalix.ad.replacelib.ofs

import com.google.gson.JsonObject
import com.lansalix.ad.bean.response.HomeRedPackageBean

/**
 * Fetches one page of the more-ads list from the ad server.
 */
class HomeModel {
    fun loadRedPackage(pageNo: Int, pageSize: Int, sourceLogId: String, callback: PageCallback) {
        // The request body is a JSON object with pageNo, pageSize and sourceLogId.
        val body = JsonObject().apply {
            addProperty("pageNo", pageNo)
            addProperty("pageSize", pageSize)
            addProperty("sourceLogId", sourceLogId)
        }.toString()
        AppUtils.request(ApiConfig.moreAdUrl, body, object : DataCallback {
            override fun getDataSuccess(data: Any?) {
                // An answer of any other type reaches the callback as null, not as an error.
                callback.onSuccess(data as? HomeRedPackageBean)
            }

            override fun getDataFail(error: String?, code: Int) {
                AppUtils.logE("more ads failed: $code $error")
                // Only the code is passed on. The message is only logged.
                callback.onError(code)
            }
        }, HomeRedPackageBean::class.java)
    }
}
