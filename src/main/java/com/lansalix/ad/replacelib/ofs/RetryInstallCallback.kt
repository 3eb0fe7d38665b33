package com.lansalix.ad.replacelib.ofs

import com.lansalix.ad.bean.response.RetryInstallResponseBean
import com.lansalix.ad.ui.activity.SpeechVoiceActivity

/**
 * Keeps the app whose install is still awaited, so the screen can report it when it is installed.
 */
class RetryInstallCallback(private val activity: SpeechVoiceActivity) : DataCallback {

    override fun getDataSuccess(data: Any?) {
        // A null answer clears the stored response; a non-null one of another type throws
        // ClassCastException.
        activity.retryInstallResponse = data as RetryInstallResponseBean?
    }

    override fun getDataFail(error: String?, code: Int) {
        AppUtils.logE("retry install failed: $code $error")
    }
}
