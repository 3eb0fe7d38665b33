package com.lansalix.ad.bean

import com.lansalix.ad.bean.response.BaseResponse
import java.io.Serializable

/**
 * Reading-page configuration (Urls.PAGE_CONFIG); read through data.
 */
class PageConfig : BaseResponse<PageConfig>() {
    /**
     * Keeps this non-null default when the JSON lacks the key, so readers need no null check.
     */
    var spotVoice: SpotVoice = SpotVoice()
    /**
     * false unless the server sets it.
     */
    var microphonePermissionsAuto: Boolean = false
    var micPermission: DialogText? = null
    var readingPageExitAlter: DialogText? = null

    class SpotVoice : Serializable {
        var showNewUserGuide: Boolean = false
        var showShortHoldTips: Boolean = false
        var showNoVoiceTips: Boolean = false
        var showErrorVoiceTips: Boolean = false
        /** seconds */
        var shortHoldShowTime: Int = 0
        /** seconds */
        var noVoiceShowTime: Int = 0
        /** seconds */
        var microphoneHoldTime: Int = 2
        /**
         * Null when the server sends no texts.
         */
        var text: SpotVoiceText? = null
    }

    class SpotVoiceText : Serializable {
        /**
         * Both titles may be null.
         */
        var shortHoldTitle: String? = null
        var noVoiceTitle: String? = null
    }

    /** Texts of a confirm dialog: the microphone permission's, and the one shown when leaving the reading page. */
    class DialogText : Serializable {
        var title: String? = null
        var content: String? = null
        var confirmText: String? = null
        var cancelText: String? = null
    }
}
