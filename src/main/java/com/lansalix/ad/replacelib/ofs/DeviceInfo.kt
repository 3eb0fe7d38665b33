package com.lansalix.ad.replacelib.ofs

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager

/**
 * Device identifiers sent at login.
 */
object DeviceInfo {

    /**
     * The IMEI, or "" when it cannot be read (no permission, or Android 10+ where apps may not).
     */
    @SuppressLint("MissingPermission", "HardwareIds")
    fun getImei(activity: Activity): String {
        // Missing permission or a newer Android throws; that is caught and gives "".
        return try {
            val tm = activity.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
            val imei = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) tm?.imei else @Suppress("DEPRECATION") tm?.deviceId
            imei ?: ""
        } catch (e: Throwable) {
            ""
        }
    }

    /**
     * Settings.Secure.ANDROID_ID.
     */
    @SuppressLint("HardwareIds")
    fun getDeviceId(activity: Activity): String {
        return try {
            // getString may return null; callers always get a non-null string.
            Settings.Secure.getString(activity.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        } catch (e: Throwable) {
            ""
        }
    }
}
