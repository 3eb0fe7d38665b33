/*
 * Gson maps the detail JSON onto this class at two levels: the outer object supplies code and msg,
 * and data, typed as the same class, holds the ad fields. Nested AdvertAppInfo,
 * AdvertVoiceIntroduce, HelpRead and TipText group the app-info page, the timed voice
 * introduction, the read-aloud help and the status texts.
 */
package com.lansalix.ad.bean.response

import com.lansalix.ad.bean.AdAppIntroduceInfoList
import com.lansalix.ad.bean.AppPermission
import java.io.Serializable

/**
 * Detail of one voice ad (the answer of ApiConfig.detailUrl); the fields are read from data.
 */
class SingleAdDetailBean : BaseResponse<SingleAdDetailBean>() {
    /**
     * Identifiers arrive as strings here, while request beans such as BaseAdInfo hold them as Int,
     * so they must be converted when copied across.
     */
    var logId: String = ""
    var adId: String = ""
    var sloganId: String = ""
    var pageId: String = ""
    var titleId: String = ""
    var adName: String = ""
    var adNameSuffix: String? = null
    var adContent: String? = null
    var packageName: String = ""
    var downloadUrl: String = ""
    var iconUrl: String = ""
    /** 2 = poster */
    var packetImgType: Int = 0
    var packetImg: String? = null
    /**
     * Poster pages used when packetImgType is 2; a cue with switchImg set moves to the next page.
     */
    var packetImgList: List<String>? = null
    var audio: String = ""
    var showClose: Boolean = false
    var delaySecondClose: Int = 0
    /** 2 = transparent web page */
    var mode: Int = 0
    var advertAppInfo: AdvertAppInfo = AdvertAppInfo()
    var advertVoiceIntroduce: AdvertVoiceIntroduce = AdvertVoiceIntroduce()
    var helpRead: HelpRead = HelpRead()
    var text: TipText? = null
    var readText: TipText? = null
    var appPermissionList: MutableList<AppPermission>? = null

    class AdvertAppInfo : Serializable {
        var hasAdvertAppInfo: Boolean = false
        /** "sdk" = the native download page */
        var adAppInfoShowType: String = ""
        var privacyAgreement: String? = null
        var showDownloadButtonStyle: Boolean = false
        var downloadButtonText: String? = null
        /**
         * Nullable, unlike the outer delaySecondClose, so a missing value stays distinct from 0.
         */
        var delaySecondClose: Int? = null
        var appVersion: String? = null
        var developer: String? = null
    }

    class AdvertVoiceIntroduce : Serializable {
        var hasAdvertVoiceIntroduce: Boolean = false
        /**
         * Each cue's timeLine falls within duration: a cue at "2.5" in a 10.0-second intro fires a
         * quarter of the way through.
         */
        var infoList: List<AdAppIntroduceInfoList>? = null
        /** seconds */
        var duration: Double = 0.0
        var audio: String = ""
    }

    class HelpRead : Serializable {
        var sloganText: String? = null
        var lowVolume: String? = null
        var beginAudio: String = ""
    }

    class TipText : Serializable {
        var success: String? = null
        var reading: String? = null
        var waiting: String? = null
        var verify: String? = null
        var noVoice: String? = null
        var noShortVoice: String? = null
        var failed: String? = null
        var voiceRepeat: String? = null
    }
}
