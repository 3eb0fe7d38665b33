package com.lansalix.ad.replacelib.ofs

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import com.lansalix.ad.entrance.SpeechVoice
import java.io.File

/**
 * Starts the system installer for a downloaded APK (<SpeechVoice.downloadPath>/<name>.apk), through
 * the host's FileProvider "<packageName>.fileprovider".
 */
object AppInstallChecker {

    val instance: AppInstallChecker
        get() = this

    /**
     * appName comes without ".apk"; this adds it.
     */
    fun apkFile(appName: String): File = File(SpeechVoice.downloadPath + File.separator + appName + ".apk")

    /**
     * After a download or a notification tap: installs the APK of that name if it is there.
     */
    fun checkInstall(context: Context, fileName: String, logId: Int) {
        AppUtils.log("checkInstall $fileName logId=$logId")
        install(context, fileName)
    }

    /**
     * @return true when the APK exists and the installer was started
     */
    fun install(context: Context, appName: String): Boolean {
        val file = apkFile(appName)
        // A missing file only logs and returns false; no installer is started.
        if (!file.exists()) {
            AppUtils.logE("install: no file ${file.absolutePath}")
            return false
        }
        return try {
            val intent = Intent(Intent.ACTION_VIEW)
            val uri: Uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                // The authority must match a provider declared by the host, with paths covering
                // downloadPath. Otherwise this throws, and install returns false.
                FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
            } else {
                Uri.fromFile(file)
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive")
            // Needed because the context may not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
            true
        } catch (e: Throwable) {
            AppUtils.logE("install failed: ${e.message}")
            false
        }
    }
}
