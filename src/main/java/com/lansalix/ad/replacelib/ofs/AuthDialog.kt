package com.lansalix.ad.replacelib.ofs

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import androidx.core.app.ActivityCompat
import com.lansalix.ad.bean.PageConfig

/**
 * Explains why the microphone is needed; confirming asks for RECORD_AUDIO (request code 1, which the
 * reading screen handles), cancelling just closes.
 */
class AuthDialog(private val activity: Activity, private val micPermission: PageConfig.DialogText?) : Dialog(activity) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing texts become empty strings; cancelling runs no action beyond the dismiss.
        setConfirmContent(micPermission?.title ?: "", null, micPermission?.content ?: "",
            micPermission?.cancelText ?: "", {},
            micPermission?.confirmText ?: "", {
                // The result arrives in the activity's onRequestPermissionsResult with request
                // code 1.
                ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.RECORD_AUDIO), 1)
            })
    }
}
