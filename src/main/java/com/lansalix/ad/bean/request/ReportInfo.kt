package com.lansalix.ad.bean.request

/**
 * One event report (trackId, event name, event type, SDK version, ad, slogan, unix seconds, params JSON).
 */
class ReportInfo(
    var trackId: String = "",
    var eventName: String = "",
    var eventType: String = "",
    var sdkVersion: String = "",
    var adId: String = "",
    var sloganId: String = "",
    var timestamp: String = "",
    var params: String = ""
)
