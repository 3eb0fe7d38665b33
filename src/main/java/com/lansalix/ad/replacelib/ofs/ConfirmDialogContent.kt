package com.lansalix.ad.replacelib.ofs

import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lansalix.ad.R

/**
 * The SDK's confirm dialogs: a centred title, an optional accent line, the content, then the cancel
 * and confirm buttons side by side. Each button dismisses the dialog, then runs its action.
 */
internal fun Dialog.setConfirmContent(
    title: String, accent: String?, content: String,
    cancelText: String, onCancel: () -> Unit,
    confirmText: String, onConfirm: () -> Unit
) {
    setContentView(R.layout.xzvoice_dialog_confirm)
    findViewById<TextView>(R.id.tv_dialog_title).text = title
    // With a null accent the line keeps its layout visibility.
    if (accent != null) {
        findViewById<TextView>(R.id.tv_dialog_accent).text = accent
        findViewById<TextView>(R.id.tv_dialog_accent).visibility = View.VISIBLE
    }
    findViewById<TextView>(R.id.tv_dialog_content).text = content
    for ((id, label, action) in listOf(Triple(R.id.tv_dialog_cancel, cancelText, onCancel), Triple(R.id.tv_dialog_confirm, confirmText, onConfirm))) {
        findViewById<TextView>(id).text = label
        findViewById<TextView>(id).setOnClickListener {
            // The dialog is dismissed before the action runs.
            dismiss()
            action()
        }
    }
    // A transparent window lets the layout's own background show instead of the default dialog
    // frame.
    window?.setBackgroundDrawableResource(android.R.color.transparent)
    // 80% of the screen width, e.g. 864 px on a 1080 px screen; the height follows the content.
    window?.setLayout((context.resources.displayMetrics.widthPixels * 0.8f).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
}
