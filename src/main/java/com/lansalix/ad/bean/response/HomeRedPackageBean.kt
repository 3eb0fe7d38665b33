/*
 * Gson fills data with a PageData that holds the total count and the DataBean entries of the
 * current page. When the list key is absent, the empty ArrayList default stays in place.
 */
package com.lansalix.ad.bean.response

import java.io.Serializable

/**
 * One page of the more-ads list.
 */
class HomeRedPackageBean : BaseResponse<HomeRedPackageBean.PageData>() {

    class PageData : Serializable {
        var total: Int = 0
        var list: List<DataBean> = ArrayList()
    }

    class DataBean : Serializable {
        var logId: String = ""
        var adId: String = ""
        var adName: String = ""
        var iconUrl: String = ""
        /** the ad's red-packet page */
        var url: String = ""
        var packetImg: String? = null
        var adContent: String? = null
        var reward: String? = null
    }
}
