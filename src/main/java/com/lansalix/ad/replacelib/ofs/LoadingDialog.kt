package com.lansalix.ad.replacelib.ofs

import android.app.Activity
import android.app.Dialog
import android.widget.TextView
import com.lansalix.ad.R

/**
 * A modal, non-cancelable progress dialog with a message; callers show and dismiss [dialog].
 */
class LoadingDialog(activity: Activity, message: String) {

    var dialog: Dialog? = null

    init {
        dialog = Dialog(activity).apply {
            requestWindowFeature(android.view.Window.FEATURE_NO_TITLE)
            setContentView(R.layout.xzvoice_dialog_loading)
            findViewById<TextView>(R.id.tv_loading_message).text = message
            // A transparent window background, so only the layout itself shows.
            window?.setBackgroundDrawableResource(android.R.color.transparent)
            // Neither back nor a tap outside dismisses it, so callers must dismiss it themselves.
            setCancelable(false)
            setCanceledOnTouchOutside(false)
        }
    }
}
