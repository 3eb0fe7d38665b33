/*
 * Reloads the landing page's url on a click, but only when more than interval milliseconds have
 * passed since the last accepted click on target.
 */
package com.lansalix.ad.replacelib.ofs

import android.view.View
import android.widget.Checkable
import android.webkit.WebView
import com.lansalix.ad.R
import com.lansalix.ad.ui.activity.SpeechWebLocationActivity

/**
 * Refresh button of the landing page: reloads the page's url, at most once per interval.
 */
class ThrottledClickListener(
    private val target: View,
    private val interval: Long,
    private val activity: SpeechWebLocationActivity
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val now = System.currentTimeMillis()
        // Checkable targets skip the throttle, so they always reload. With interval 1000, a click
        // 600 ms after the last accepted one is ignored.
        if (now - AppUtils.getLastClickTime(target) > interval || target is Checkable) {
            AppUtils.setLastClickTime(target, now)
            // WebPageClient.onPageFinished sets this back to false.
            activity.loadingPending = true
            activity.updateTitleBar()
            activity.url?.let { activity.findViewById<WebView>(R.id.web_view)?.loadUrl(it) }
        }
    }
}
