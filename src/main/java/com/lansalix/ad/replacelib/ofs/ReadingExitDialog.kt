package com.lansalix.ad.replacelib.ofs

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.lansalix.ad.bean.PageConfig
import com.lansalix.ad.bean.response.SingleAdDetailBean
import com.lansalix.ad.ui.activity.SpeechVoiceActivity

/**
 * Asked when the user wants to leave the reading page before reading: confirming keeps reading (and
 * runs onAction), cancelling leaves the page.
 */
class ReadingExitDialog(
    private val activity: SpeechVoiceActivity,
    private val detail: SingleAdDetailBean?,
    private val exitAlter: PageConfig.ReadingPageExitAlter?
) : Dialog(activity) {

    var onAction: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val density = context.resources.displayMetrics.density
        val padding = (20 * density).toInt()
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
            background = GradientDrawable().apply {
                setColor(Color.WHITE)
                cornerRadius = 12 * density
            }
        }
        root.addView(TextView(context).apply {
            text = exitAlter?.title ?: ""
            textSize = 17f
            setTextColor(Color.BLACK)
            gravity = Gravity.CENTER
        })
        root.addView(TextView(context).apply {
            // The ad the user is leaving, under the title.
            text = detail?.adName?.let { "【${it.trim()}】" } ?: ""
            textSize = 15f
            setTextColor(Color.parseColor("#FF4B3A"))
            gravity = Gravity.CENTER
        })
        root.addView(TextView(context).apply {
            text = exitAlter?.content ?: ""
            textSize = 14f
            setTextColor(Color.DKGRAY)
            setPadding(0, padding / 2, 0, padding)
        })
        val buttons = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }
        buttons.addView(TextView(context).apply {
            text = exitAlter?.cancelText ?: "离开"
            textSize = 15f
            setTextColor(Color.GRAY)
            gravity = Gravity.CENTER
            setOnClickListener {
                dismiss()
                activity.finish()
            }
        }, LinearLayout.LayoutParams(0, (40 * density).toInt(), 1f))
        buttons.addView(TextView(context).apply {
            text = exitAlter?.confirmText ?: "继续朗读"
            textSize = 15f
            setTextColor(Color.parseColor("#FF4B3A"))
            gravity = Gravity.CENTER
            setOnClickListener {
                dismiss()
                onAction?.invoke()
            }
        }, LinearLayout.LayoutParams(0, (40 * density).toInt(), 1f))
        root.addView(buttons)
        setContentView(root)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        window?.setLayout((context.resources.displayMetrics.widthPixels * 0.8f).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
    }
}
