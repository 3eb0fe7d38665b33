package com.lansalix.ad.replacelib.ofs

import android.webkit.DownloadListener
import com.lansalix.ad.ui.activity.SpeechWebLocationActivity

/**
 * A file link in the landing page: downloaded as the ad's app, reported back to the page like a
 * startDownloadTask download.
 */
class LandingPageDownloadListener(private val activity: SpeechWebLocationActivity) : DownloadListener {
    override fun onDownloadStart(url: String, userAgent: String?, contentDisposition: String?, mimetype: String?, contentLength: Long) {
        val detail = activity.mSingleAdDetailBean?.data
        // The activity's logId wins over the ad detail's. If neither is numeric, 0 is used.
        val logId = activity.logId?.toIntOrNull() ?: detail?.logId?.toIntOrNull() ?: 0
        // The package name is empty when there is no ad detail.
        activity.JsBridge().startDownloadTask(AppUtils.apkName(url, contentDisposition, mimetype), detail?.packageName ?: "", url, logId.toString())
    }
}
