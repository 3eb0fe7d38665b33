package com.lansalix.ad.replacelib.ofs

import android.app.Dialog
import android.os.Bundle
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
    private val exitAlter: PageConfig.DialogText?
) : Dialog(activity) {

    var onAction: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The ad the user is leaving stands under the title.
        setConfirmContent(exitAlter?.title ?: "", detail?.adName?.let { "【${it.trim()}】" } ?: "", exitAlter?.content ?: "",
            exitAlter?.cancelText ?: "", { activity.finish() },
            exitAlter?.confirmText ?: "", { onAction?.invoke() })
    }
}
