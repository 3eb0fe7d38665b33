/*
 * Receives a notification tap: if the intent names a file, it runs an install check for that file
 * with the intent's log id, then cancels the notification named by notifyId.
 */
package com.lansalix.ad.receiver

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.lansalix.ad.entrance.SpeechVoice
import com.lansalix.ad.replacelib.ofs.AppInstallChecker

/**
 * 点击通知取消通知
 */
class NotificationBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        intent?.let {
            val filename = it.getStringExtra("filename") // 获取文件名
            if (filename != null) {
                // logId falls back to 0 and notifyId to -1 when their extras are missing; the
                // install check runs only when filename is present.
                val logId = it.getIntExtra("logId", 0)
                AppInstallChecker.instance.checkInstall(SpeechVoice.application, filename, logId)
            }
            val notificationId = it.getIntExtra("notifyId", -1)
            val notificationManager = context?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.cancel(notificationId) // 取消通知
        }
    }
}
