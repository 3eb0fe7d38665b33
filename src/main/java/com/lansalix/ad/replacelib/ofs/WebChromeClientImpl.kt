package com.lansalix.ad.replacelib.ofs

import android.text.TextUtils
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.TextView
import com.lansalix.ad.R
import com.lansalix.ad.ui.activity.SpeechWebLocationActivity

/**
 * Landing page: when the page's config asks for the title text, the document's title is shown in
 * the title bar (unless the config gives a title of its own).
 */
class WebChromeClientImpl(private val activity: SpeechWebLocationActivity) : WebChromeClient() {
    override fun onReceivedTitle(view: WebView?, title: String?) {
        super.onReceivedTitle(view, title)
        // Blank titles and titles starting with "http" are ignored, because WebView can report the
        // url as the title before the document supplies one.
        if (!activity.titleTextShown || title.isNullOrBlank() || title.startsWith("http")) return
        // A title set in the config always wins over the document's title.
        if (TextUtils.isEmpty(activity.webConfig?.title)) {
            activity.pageTitle = title
            activity.findViewById<TextView>(R.id.status_bar_title)?.text = title
        }
    }
}
