package com.lansalix.ad.replacelib.ofs

import android.app.Dialog
import com.lansalix.ad.bean.AgainReadConfigBean
import com.lansalix.ad.ui.activity.SpeechWebLocationActivity

/**
 * "Read again" pop-up shown when the landing page is being closed: confirm keeps the user on the
 * page, cancel closes it as the page's closeType says (0 = every SDK screen). Safe to call from a
 * JavaScript bridge thread.
 */
object AgainReadDialog {
    fun showDialog(activity: SpeechWebLocationActivity, config: AgainReadConfigBean) {
        // Run on the UI thread, because a Dialog must be created and shown there.
        activity.runOnUiThread {
            Dialog(activity).apply {
                // Back and outside taps can't dismiss it, so the user has to pick one of the two
                // buttons.
                setCancelable(false)
                setConfirmContent(config.title ?: "", null, config.content ?: "",
                    config.cancelText ?: "", { if (activity.closeType == 0) ActivityStack.finishAll() else activity.finish() },
                    config.confirmText ?: "", {})
            }.show()
        }
    }
}
