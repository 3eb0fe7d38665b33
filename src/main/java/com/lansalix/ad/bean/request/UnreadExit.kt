package com.lansalix.ad.bean.request

/**
 * Report of leaving the reading page without reading.
 */
class UnreadExit(var adId: String? = null, var type: String = "")
