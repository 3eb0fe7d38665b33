package com.lansalix.ad.replacelib.ofs

import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.TextView
import com.lansalix.ad.R
import com.lansalix.ad.ui.activity.SpeechWebViewActivity

/**
 * Privacy page: shows the document's own title once it has one.
 */
class PrivacyChromeClient(private val activity: SpeechWebViewActivity) : WebChromeClient() {
    override fun onReceivedTitle(view: WebView?, title: String?) {
        super.onReceivedTitle(view, title)
        if (title.isNullOrBlank() || title.startsWith("http")) return
        activity.findViewById<TextView>(R.id.status_bar_title)?.let {
            it.text = title
            it.visibility = View.VISIBLE
        }
    }
}
