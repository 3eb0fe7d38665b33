package com.lansalix.ad.replacelib.ofs

import android.view.View
import android.widget.Checkable
import android.widget.ImageView

/**
 * "Give up" on the more-ads page: leaves the SDK (closes all its screens).
 */
class GiveUpClickListener(private val target: ImageView, private val interval: Long) : View.OnClickListener {
    override fun onClick(v: View?) {
        val now = System.currentTimeMillis()
        // Taps within interval ms of the last one are ignored, except on Checkable views, which
        // always act.
        if (now - AppUtils.getLastClickTime(target) > interval || target is Checkable) {
            AppUtils.setLastClickTime(target, now)
            ActivityStack.finishAll()
        }
    }
}
