package com.lansalix.ad.replacelib.ofs

import android.webkit.DownloadListener
import com.lansalix.ad.ui.activity.SpeechWebActivityDirect

/**
 * A file link in the red-packet page: downloaded as the page's ad app, as the page's startDownloadTask does.
 */
class WebDownloadListener(private val activity: SpeechWebActivityDirect) : DownloadListener {
    override fun onDownloadStart(url: String, userAgent: String?, contentDisposition: String?, mimetype: String?, contentLength: Long) {
        // A new JsBridge is made per download; the name comes from url, content disposition and
        // mime type, and the other arguments stay empty.
        activity.JsBridge().startDownloadTask(AppUtils.apkName(url, contentDisposition, mimetype), "", url, "")
    }
}
