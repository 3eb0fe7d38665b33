package com.lansalix.ad.bean.request

/**
 * Body of the check-status request.
 */
class CheckStatusInfo(
    var appId: Int = 0,
    var oaid: String = "",
    var imei: String = "",
    var appSecret: String = "",
    var mediaUserId: String = "",
    var userAge: Int = 0,
    var speechReward: String = "",
    var sex: Int = 0
)
