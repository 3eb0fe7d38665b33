package com.lansalix.ad.replacelib.ofs

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.app.ActivityCompat
import com.lansalix.ad.bean.PageConfig

/**
 * Explains why the microphone is needed; confirming asks for RECORD_AUDIO (request code 1, which the
 * reading screen handles), cancelling just closes.
 */
class AuthDialog(private val activity: Activity, private val micPermission: PageConfig.MicPermission?) : Dialog(activity) {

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
            text = micPermission?.title ?: ""
            textSize = 17f
            setTextColor(Color.BLACK)
            gravity = Gravity.CENTER
        })
        root.addView(TextView(context).apply {
            text = micPermission?.content ?: ""
            textSize = 14f
            setTextColor(Color.DKGRAY)
            setPadding(0, padding / 2, 0, padding)
        })
        val buttons = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }
        buttons.addView(TextView(context).apply {
            text = micPermission?.cancelText ?: "取消"
            textSize = 15f
            setTextColor(Color.GRAY)
            gravity = Gravity.CENTER
            setOnClickListener { dismiss() }
        }, LinearLayout.LayoutParams(0, (40 * density).toInt(), 1f))
        buttons.addView(TextView(context).apply {
            text = micPermission?.confirmText ?: "确定"
            textSize = 15f
            setTextColor(Color.parseColor("#FF4B3A"))
            gravity = Gravity.CENTER
            setOnClickListener {
                dismiss()
                ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.RECORD_AUDIO), 1)
            }
        }, LinearLayout.LayoutParams(0, (40 * density).toInt(), 1f))
        root.addView(buttons)
        setContentView(root)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        window?.setLayout((context.resources.displayMetrics.widthPixels * 0.8f).toInt(), android.view.ViewGroup.LayoutParams.WRAP_CONTENT)
    }
}
