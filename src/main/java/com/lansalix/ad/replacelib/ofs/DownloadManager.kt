package com.lansalix.ad.replacelib.ofs

import android.app.Activity
import android.content.Intent
import com.lansalix.ad.utils.download.Speech_MyDownloadService

/**
 * Starts the download of an ad's APK in Speech_MyDownloadService, which posts "upload_progress" and
 * "download_finish" on EventBus. Safe to call from a JavaScript bridge thread.
 */
object DownloadManager {

    /**
     * The object itself, for callers that write DownloadManager.instance.
     */
    val instance: DownloadManager
        get() = this

    /**
     * @param fromWebPage true when a web page of the more-ads flow asks (only logged)
     */
    fun download(activity: Activity, info: DownloadTaskInfo, fromWebPage: Boolean) {
        AppUtils.log("download ${info.appName} ${info.downloadUrl} fromWebPage=$fromWebPage")
        val fileInfo = DownloadFileInfo(info.appName, info.downloadUrl, info.iconUrl, info.logId)
        val intent = Intent(activity, Speech_MyDownloadService::class.java)
        intent.action = "ACTION_START"
        // The service reads the info from this extra under action "ACTION_START"; both strings
        // must match it.
        intent.putExtra("ywSDKFileInfo", fileInfo)
        activity.startService(intent)
    }

    /**
     * Only another name for download; nothing is queued here.
     */
    fun enqueue(activity: Activity, info: DownloadTaskInfo, fromWebPage: Boolean) = download(activity, info, fromWebPage)
}
