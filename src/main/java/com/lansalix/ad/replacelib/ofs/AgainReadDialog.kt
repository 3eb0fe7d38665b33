package com.lansalix.ad.replacelib.ofs

import android.app.AlertDialog
import android.text.TextUtils
import com.lansalix.ad.bean.AgainReadConfigBean
import com.lansalix.ad.replacelib.ofs.ActivityStack
import com.lansalix.ad.ui.activity.SpeechWebLocationActivity

/**
 * "Read again" pop-up shown when the landing page is being closed: confirm keeps the user on the
 * page, cancel closes it as the page's closeType says (0 = every SDK screen). Safe to call from a
 * JavaScript bridge thread.
 */
object AgainReadDialog {
    fun showDialog(activity: SpeechWebLocationActivity, config: AgainReadConfigBean) {
        activity.runOnUiThread {
            if (activity.isFinishing || activity.isDestroyed) return@runOnUiThread
            AlertDialog.Builder(activity)
                .setTitle(if (TextUtils.isEmpty(config.title)) "再读一次" else config.title)
                .setMessage(if (TextUtils.isEmpty(config.content)) "再读一次口令，还能再领奖励" else config.content)
                .setCancelable(false)
                .setPositiveButton(if (TextUtils.isEmpty(config.confirmText)) "继续" else config.confirmText) { dialog, _ ->
                    dialog.dismiss()
                }
                .setNegativeButton(if (TextUtils.isEmpty(config.cancelText)) "离开" else config.cancelText) { dialog, _ ->
                    dialog.dismiss()
                    if (activity.closeType == 0) ActivityStack.finishAll() else activity.finish()
                }
                .show()
        }
    }
}
