package com.lansalix.ad.replacelib.ofs

import android.webkit.DownloadListener
import android.webkit.URLUtil
import com.lansalix.ad.ui.activity.SpeechWebActivityDirect

/**
 * A file link in the red-packet page: downloaded as the page's ad app, as the page's startDownloadTask does.
 */
class WebDownloadListener(private val activity: SpeechWebActivityDirect) : DownloadListener {
    override fun onDownloadStart(url: String, userAgent: String?, contentDisposition: String?, mimetype: String?, contentLength: Long) {
        activity.JsBridge().startDownloadTask(apkName(url, contentDisposition, mimetype), "", url, "")
    }
}

/**
 * The download's file name without ".apk" (the download service adds it back).
 */
internal fun apkName(url: String, contentDisposition: String?, mimetype: String?): String {
    return URLUtil.guessFileName(url, contentDisposition, mimetype).removeSuffix(".apk").removeSuffix(".bin")
}
