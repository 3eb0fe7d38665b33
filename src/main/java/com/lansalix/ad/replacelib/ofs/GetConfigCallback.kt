/*
 * Stores the loaded PageConfig on SpeechVoiceActivity, and only logs when loading fails.
 */
package com.lansalix.ad.replacelib.ofs

import com.lansalix.ad.bean.PageConfig
import com.lansalix.ad.ui.activity.SpeechVoiceActivity

/**
 * Keeps the reading page's configuration on the screen.
 */
class GetConfigCallback(private val activity: SpeechVoiceActivity) : DataCallback {

    override fun getDataSuccess(data: Any?) {
        // A null data clears mPageConfig.
        activity.mPageConfig = data as PageConfig?
    }

    override fun getDataFail(error: String?, code: Int) {
        AppUtils.logE("page config failed: $code $error")
    }
}
