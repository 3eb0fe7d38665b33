package com.lansalix.ad.replacelib.ofs

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

/**
 * The SDK's confirm dialogs: a centred title, an optional accent line, the content, then the cancel
 * and confirm buttons side by side. Each button dismisses the dialog, then runs its action.
 */
internal fun Dialog.setConfirmContent(
    title: String, accent: String?, content: String,
    cancelText: String, onCancel: () -> Unit,
    confirmText: String, onConfirm: () -> Unit
) {
    val density = context.resources.displayMetrics.density
    val padding = (20 * density).toInt()
    val accentColor = Color.parseColor("#FF4B3A")
    val root = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        setPadding(padding, padding, padding, padding)
        background = GradientDrawable().apply {
            setColor(Color.WHITE)
            cornerRadius = 12 * density
        }
    }
    root.addView(TextView(context).apply {
        text = title
        textSize = 17f
        setTextColor(Color.BLACK)
        gravity = Gravity.CENTER
    })
    if (accent != null) {
        root.addView(TextView(context).apply {
            text = accent
            textSize = 15f
            setTextColor(accentColor)
            gravity = Gravity.CENTER
        })
    }
    root.addView(TextView(context).apply {
        text = content
        textSize = 14f
        setTextColor(Color.DKGRAY)
        setPadding(0, padding / 2, 0, padding)
    })
    val buttons = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }
    for ((label, color, action) in listOf(Triple(cancelText, Color.GRAY, onCancel), Triple(confirmText, accentColor, onConfirm))) {
        buttons.addView(TextView(context).apply {
            text = label
            textSize = 15f
            setTextColor(color)
            gravity = Gravity.CENTER
            setOnClickListener {
                dismiss()
                action()
            }
        }, LinearLayout.LayoutParams(0, (40 * density).toInt(), 1f))
    }
    root.addView(buttons)
    setContentView(root)
    window?.setBackgroundDrawableResource(android.R.color.transparent)
    window?.setLayout((context.resources.displayMetrics.widthPixels * 0.8f).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
}
