package com.lansalix.ad.replacelib.ofs

import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.lansalix.ad.ui.activity.SpeechWebActivity

/**
 * Red-packet page: http(s) links stay in the page, other schemes go to the app that handles them.
 */
class SpeechWebViewClient(private val activity: SpeechWebActivity) : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        return openOutside(activity, request.url)
    }
}
