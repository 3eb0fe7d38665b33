/*
 * Downloads APK files in a started service, one FileDownloader task per file name, and reflects
 * each one in a progress notification and EventBus events. onStartCommand handles ACTION_START by
 * checking the DownloadFileInfo, creating or reusing a notification id and starting a task tagged
 * with the file name; ACTION_PAUSE pauses every task. The listener finds notificationIds,
 * totalSizes, pendingFileInfos and pausedNames through that tag: progress fills them, completion
 * and error clear them, and a pause re-sends ACTION_START while the file is still pending.
 * Together the maps tell an active, a paused and a new download apart.
 */
package com.lansalix.ad.utils.download

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.IBinder
import android.text.TextUtils

import androidx.core.app.NotificationCompat

import com.bumptech.glide.Glide
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener
import com.liulishuo.filedownloader.FileDownloader
import com.liulishuo.filedownloader.model.FileDownloadStatus
import com.lansalix.ad.R
import com.lansalix.ad.bean.eventbus.Speech_EventBusEntity
import com.lansalix.ad.entrance.SpeechVoice
import com.lansalix.ad.replacelib.ofs.AppInstallChecker
import com.lansalix.ad.replacelib.ofs.AppUtils
import com.lansalix.ad.replacelib.ofs.DownloadFileInfo
import com.lansalix.ad.replacelib.ofs.DownloadNotifier
import com.lansalix.ad.replacelib.ofs.NotificationIconTarget

import java.io.File
import java.io.IOException
import java.util.HashMap
import java.util.LinkedList
import java.util.Objects

import org.greenrobot.eventbus.EventBus

open class Speech_MyDownloadService : Service() {
    @JvmField
    var fileInfo: DownloadFileInfo? = null
    @JvmField
    var downloadPath = ""
    @JvmField
    var notificationIds: HashMap<String, Int> = HashMap()
    @JvmField
    var pendingFileInfos: HashMap<String, DownloadFileInfo> = HashMap()
    @JvmField
    var totalSizes: HashMap<String, Int> = HashMap()
    @JvmField
    var pausedNames: LinkedList<String> = LinkedList()
    @JvmField
    var downloader: FileDownloader = FileDownloader.getImpl()

    init {
        // Configured at construction, with at most five network threads and the downloader's
        // service bound before any task starts.
        downloader.setMaxNetworkThreadCount(5)
        downloader.bindService()
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    private fun isInsideFolder(folder: String, name: String?): Boolean {
        return try {
            // Both paths are canonicalised so that .. in the name is resolved before the prefix
            // test: folder /d with name ../x becomes /x.apk and fails, while app becomes
            // /d/app.apk and passes, and the trailing separator also rejects a sibling such as
            // /d2.
            val base = File(folder).canonicalFile
            val target = File(base, name + ".apk").canonicalFile
            target.path.startsWith(base.path + File.separator)
        } catch (e: IOException) {
            false
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        AppUtils.logE("服务id" + toString())
        // A null intent, which a START_STICKY restart can deliver, skips both actions.
        if (intent != null) {
            if ("ACTION_START" == intent.action) {//下载
                AppUtils.logD("下载开启,当前连接状态 = " + downloader.isServiceConnected())
                fileInfo = intent.getSerializableExtra("ywSDKFileInfo") as DownloadFileInfo?
                AppUtils.logD("下载开启,当前的文件对象 = $fileInfo")
                // Prefers the app-specific Downloads folder and uses the fallback only when that
                // folder is missing.
                if (TextUtils.isEmpty(downloadPath)) {
                    val externalFilesDir = SpeechVoice.application.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
                    downloadPath = if (externalFilesDir != null && externalFilesDir.exists()) {
                        externalFilesDir.absolutePath
                    } else {
                        Environment.getExternalStorageDirectory().absolutePath + "/Android/data/ywsdk"
                    }
                }
                AppUtils.logD("下载开启,当前的文件存储路径 = " + downloadPath + File.separator + fileInfo!!.fileName)

                fileInfo?.run {
                    // A name that has a notification id and is not paused is already downloading,
                    // so the request is dropped.
                    if (fileInfo?.run {
                            notificationIds.containsKey(fileName) && !pausedNames.contains(fileName)
                        } == true) {
                        AppUtils.showToast("应用正在下载...")
                        // return@run leaves only the outer run block; onStartCommand still reaches
                        // the pause check and returns START_STICKY.
                        return@run
                    }
                    // Rejects names that would place the .apk outside downloadPath.
                    if (!isInsideFolder(downloadPath, fileName)) {
                        AppUtils.logE("下载文件名无效: $fileName")
                        return@run
                    }
                    // A resumed file gets no second start toast.
                    if (!pausedNames.contains(fileName)) {
                        AppUtils.showToast("已开始下载")
                    }
                    // 获取或生成通知ID
                    val notificationId = notificationIds.getOrPut(fileName) {
                        (System.currentTimeMillis() - System.currentTimeMillis() / 10000 * 10000).toInt()
                    }
                    // The id kept above is the last four digits of the millisecond clock (a clock
                    // of 123456789 gives 6789) and is reused when a paused name restarts;
                    // recording the info and dropping the paused mark make this name count as
                    // active.
                    pendingFileInfos[fileName] = this
                    pausedNames.remove(fileName)

                    // Show the download progress notification
                    val context: Context? = applicationContext
                    // Everything below keys DownloadNotifier state by the same notification id
                    // that the listener later passes to updateProgress.
                    if (context != null && fileName != null) {
                        DownloadNotifier.fileNames.put(notificationId, fileName)
                        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                        DownloadNotifier.notificationManager = notificationManager
                        val builder = NotificationCompat.Builder(context, "channelId")
                        builder.setContentTitle(fileName).setProgress(100, 0, false).setSmallIcon(R.drawable.xz_voice_notification_icon)
                            .setWhen(System.currentTimeMillis()).setNotificationSilent().setAutoCancel(true)
                        val notification: Notification = builder.build()
                        notification.flags = Notification.FLAG_ONGOING_EVENT
                        // Channels exist only from API 26; this id matches the one given to the
                        // builder.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            val channel = NotificationChannel("channelId", "下载通知", NotificationManager.IMPORTANCE_HIGH)
                            DownloadNotifier.notificationManager?.createNotificationChannel(channel)
                        }
                        builder.setContentIntent(DownloadNotifier.createPendingIntent(notificationId, context, fileName, extra))
                        DownloadNotifier.builders.put(notificationId, builder)
                        DownloadNotifier.notificationManager?.notify(notificationId, notification)
                        if (iconUrl != null) {
                            // The icon is fetched asynchronously and handed to a target tied to
                            // this notification id.
                            Glide.with(context).asBitmap().load(iconUrl).into(NotificationIconTarget(notificationId))
                        }
                    }

                    val folder = downloadPath + File.separator
                    // The tag is the file name, so each callback finds its map entries through
                    // task.tag; the file is saved at the same downloadPath name .apk path that
                    // isInsideFolder checked.
                    downloader.create(url.trim())
                        .setPath(folder + fileName + ".apk")
                        .setTag(fileName)
                        .setAutoRetryTimes(3)
                        .setListener(object : FileDownloadListener() {
                            override fun connected(task: BaseDownloadTask, etag: String?, isContinue: Boolean, soFarBytes: Int, totalBytes: Int) {
                                super.connected(task, etag, isContinue, soFarBytes, totalBytes)
                                AppUtils.logD("MyDownloadService connected")
                            }

                            override fun pending(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
                                AppUtils.logD("MyDownloadService pending")
                            }

                            override fun progress(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
                                var total = totalBytes
                                // A total of -1 means no size is known; progress then stays 0 and
                                // 0 is recorded as the total.
                                if (total == -1) {
                                    // An unknown total size falls back to zero
                                    Objects.requireNonNull(fileInfo)
                                    total = 0
                                }
                                // E.g. 512000 of 2048000 bytes gives 25; the division runs in
                                // double before truncating.
                                val progress = if (total > 0) (soFarBytes.toDouble() / total * 100.0).toInt() else 0
                                AppUtils.logD("MyDownloadService progress = " + progress + task.tag.toString())

                                //更新通知
                                if (notificationIds.containsKey(task.tag.toString())) {
                                    DownloadNotifier.updateProgress(progress, notificationIds[task.tag.toString()], soFarBytes, total)
                                }
                                if (!totalSizes.containsKey(task.tag.toString())) {
                                    totalSizes[task.tag.toString()] = total
                                }
                                val data = Bundle()
                                data.putInt("progress", progress)
                                data.putString("filename", task.tag.toString())
                                val event = Speech_EventBusEntity("upload_progress", data)
                                EventBus.getDefault().post(event)
                            }

                            override fun paused(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
                                pausedNames.add(task.tag.toString())
                                // 检查自身服务中是否有对应的ywSDKFileInfo，存在则立即重启下载
                                if (task.status == FileDownloadStatus.paused) {
                                    pendingFileInfos[task.tag.toString()]?.let { fileInfo ->
                                        val intent = Intent(this@Speech_MyDownloadService, Speech_MyDownloadService::class.java)
                                        intent.action = "ACTION_START"
                                        intent.putExtra("ywSDKFileInfo", fileInfo)
                                        // The restart goes back through onStartCommand, where the
                                        // paused mark lets it past the duplicate check.
                                        startService(intent)
                                    }
                                }
                            }

                            override fun completed(task: BaseDownloadTask) {
                                val filename = task.tag.toString()
                                AppUtils.logD("MyDownloadService completed = $filename")

                                // Falls back to 0 when no progress callback recorded a size.
                                val fileSize = try {
                                    if (totalSizes.containsKey(filename))
                                        totalSizes[filename]!!
                                    else 0
                                } catch (e: Exception) {
                                    AppUtils.logE("获取到的总大小为空" + e.message)
                                    0
                                }

                                if (notificationIds.containsKey(filename)) {
                                    DownloadNotifier.updateProgress(100, notificationIds[filename], fileSize, fileSize)
                                }
                                // Removing the notification id lets a later start of the same name
                                // pass the duplicate check.
                                notificationIds.remove(filename)
                                totalSizes.remove(filename)
                                pendingFileInfos.remove(filename)
                                // extra is that of the DownloadFileInfo this task was started
                                // with.
                                AppInstallChecker.checkInstall(SpeechVoice.application, filename, extra)
                                //下载完成进度发送eventbus
                                val data = Bundle()
                                data.putInt("progress", 100)
                                data.putString("filename", task.tag.toString())

                                val event = Speech_EventBusEntity("download_finish", data)
                                EventBus.getDefault().post(event)
                            }

                            override fun error(task: BaseDownloadTask, e: Throwable) {
                                // The notification is removed and the name's state dropped, so the
                                // same file can be started fresh.
                                notificationIds[task.tag.toString()]?.let { notificationId ->
                                    val notificationManager = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                                    notificationManager.cancel(notificationId)
                                }
                                notificationIds.remove(task.tag.toString())
                                totalSizes.remove(task.tag.toString())
                                pendingFileInfos.remove(task.tag.toString())
                                AppUtils.showToast(task.tag.toString() + "下载失败" + e.message)
                                AppUtils.logE("MyDownloadService error = ${e.message}---请确保sdk init方法在Application下初始化")
                            }

                            override fun warn(task: BaseDownloadTask) {
                                AppUtils.logD("MyDownloadService warn")
                            }
                        }).start()
                }
            }
            if ("ACTION_PAUSE" == intent.action) {//暂停
                // Clearing pending infos before pausing keeps the paused callback from restarting
                // each task.
                pendingFileInfos.clear()
                downloader.pauseAll()
            }
        }
        return START_STICKY
    }

}
