package com.lansalix.ad.replacelib.ofs

import android.webkit.DownloadListener
import com.lansalix.ad.ui.activity.SpeechWebActivity

/**
 * A file link in the red-packet page: downloaded as the page's ad app.
 */
class SpeechDownloadListener(private val activity: SpeechWebActivity) : DownloadListener {
    override fun onDownloadStart(url: String, userAgent: String?, contentDisposition: String?, mimetype: String?, contentLength: Long) {
        // The name is built from the url, content disposition and mime type; the second argument
        // stays empty.
        SpeechWebActivity.startDownload(activity, AppUtils.apkName(url, contentDisposition, mimetype), "", url)
    }
}
