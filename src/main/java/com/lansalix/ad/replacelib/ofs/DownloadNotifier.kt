/*
 * Keeps one notification builder per id in a shared map and posts it through notificationManager.
 * Nothing is shown until a builder for that id is in builders and notificationManager is set.
 * createPendingIntent builds the broadcast that a tap sends, carrying the file name, logId and id.
 */
package com.lansalix.ad.replacelib.ofs

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import com.lansalix.ad.receiver.NotificationBroadcastReceiver

/**
 * The download notifications: their builders by notification id, progress updates, and the tap
 * intent (to NotificationBroadcastReceiver, which starts the install).
 */
object DownloadNotifier {

    val fileNames = HashMap<Int, String>()

    var notificationManager: NotificationManager? = null

    val builders = HashMap<Int, NotificationCompat.Builder>()

    fun createPendingIntent(notificationId: Int, context: Context, fileName: String, logId: Int): PendingIntent {
        val intent = Intent(context, NotificationBroadcastReceiver::class.java)
        intent.putExtra("filename", fileName)
        intent.putExtra("logId", logId)
        intent.putExtra("notifyId", notificationId)
        // FLAG_UPDATE_CURRENT puts these extras into an existing matching intent, and
        // FLAG_IMMUTABLE keeps them from being changed.
        var flags = PendingIntent.FLAG_UPDATE_CURRENT
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags = flags or PendingIntent.FLAG_IMMUTABLE
        }
        // The notification id is the request code, so each notification keeps its own extras.
        return PendingIntent.getBroadcast(context, notificationId, intent, flags)
    }

    /**
     * Shows progress (percent) on the notification's bar.
     */
    fun updateProgress(progress: Int, notificationId: Int?, soFar: Int, total: Int) {
        if (notificationId == null) return
        // With a max of 100, progress is a percent: 45 fills 45% of the bar.
        builders[notificationId]?.setProgress(100, progress, false)
        notify(notificationId)
    }

    fun notify(notificationId: Int) {
        val builder = builders[notificationId] ?: return
        notificationManager?.notify(notificationId, builder.build())
    }
}
