package com.lansalix.ad.replacelib.ofs

import com.lansalix.ad.bean.response.HomeRedPackageBean

/**
 * Answer of one page of the more-ads list.
 */
interface PageCallback {
    /**
     * data is null when the answer was not a HomeRedPackageBean.
     */
    fun onSuccess(data: HomeRedPackageBean?)

    fun onError(code: Int)
}
