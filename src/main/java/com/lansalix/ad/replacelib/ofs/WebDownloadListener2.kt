package com.lansalix.ad.replacelib.ofs

import android.webkit.DownloadListener
import com.lansalix.ad.ui.activity.SpeechWebLocationActivity

/**
 * A file link in the landing page: downloaded as the ad's app, reported back to the page like a
 * startDownloadTask download.
 */
class WebDownloadListener2(private val activity: SpeechWebLocationActivity) : DownloadListener {
    override fun onDownloadStart(url: String, userAgent: String?, contentDisposition: String?, mimetype: String?, contentLength: Long) {
        val detail = activity.mSingleAdDetailBean?.data
        val task = DownloadTaskInfo()
        task.status = 0
        task.appName = apkName(url, contentDisposition, mimetype)
        task.appPackageName = detail?.packageName ?: ""
        task.downloadUrl = url
        task.logId = activity.logId?.toIntOrNull() ?: detail?.logId?.toIntOrNull() ?: 0
        task.iconUrl = detail?.iconUrl
        activity.downloadTasks[task.appName] = task
        DownloadManager.download(activity, task, false)
    }
}
