package com.lansalix.ad.bean.request

/**
 * Body of the login request; the permission states are 1/0 flags.
 */
class LoginInfo(
    var imei: String = "",
    var oaid: String = "",
    var appId: Int = 0,
    var appSecret: String = "",
    var mediaUserId: String = "",
    var userAge: Int = 0,
    var sex: Int = 0,
    var speechReward: String = "",
    var androidReadWriteState: Int = 0,
    var androidPhoneState: Int = 0,
    var androidRecord: Int = 0,
    var androidDid: String = "",
    var androidAnid: String = ""
)
