package com.lansalix.ad.replacelib.ofs

import android.webkit.DownloadListener
import android.webkit.URLUtil
import com.lansalix.ad.ui.activity.SpeechWebActivityDirect

/**
 * A file link in the red-packet page: downloaded as the page's ad app through DownloadManager.
 */
class WebDownloadListener(private val activity: SpeechWebActivityDirect) : DownloadListener {
    override fun onDownloadStart(url: String, userAgent: String?, contentDisposition: String?, mimetype: String?, contentLength: Long) {
        val taskInfo = DownloadTaskInfo()
        activity.baseAdInfo?.let {
            taskInfo.logId = it.logId
            taskInfo.titleId = it.titleId
            taskInfo.sloganId = it.sloganId
            taskInfo.pageId = it.pageId
            taskInfo.adId = it.adId
            taskInfo.iconUrl = it.iconUrl
        }
        taskInfo.appName = apkName(url, contentDisposition, mimetype)
        taskInfo.downloadUrl = url
        taskInfo.downloadMode = 3
        DownloadManager.download(activity, taskInfo, true)
    }
}

/**
 * The download's file name without ".apk" (the download service adds it back).
 */
internal fun apkName(url: String, contentDisposition: String?, mimetype: String?): String {
    return URLUtil.guessFileName(url, contentDisposition, mimetype).removeSuffix(".apk").removeSuffix(".bin")
}
