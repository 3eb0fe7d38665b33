package com.lansalix.ad.replacelib.ofs

import android.view.View
import android.widget.Checkable
import android.widget.ImageView
import com.lansalix.ad.ui.activity.SpeechMoreAdActivity

/**
 * "Change a batch" on the more-ads page: loads the next page, at most once per interval.
 */
class PackageClickListener(
    private val target: ImageView,
    private val interval: Long,
    private val activity: SpeechMoreAdActivity
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val now = System.currentTimeMillis()
        // Clicks within interval ms of the last accepted one are ignored, e.g. with 1000 a tap 400
        // ms later does nothing. Checkable targets skip the wait.
        if (now - AppUtils.getLastClickTime(target) > interval || target is Checkable) {
            // Only accepted clicks are timed, so ignored taps do not stretch the wait.
            AppUtils.setLastClickTime(target, now)
            activity.loadPackages()
        }
    }
}
