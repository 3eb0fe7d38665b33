package com.lansalix.ad.replacelib.ofs

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Privacy and red-packet pages: http(s) links stay in the page, other schemes go to the app that
 * handles them.
 */
class PrivacyWebViewClient(private val activity: Activity) : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        return openOutside(activity, request.url)
    }
}

/**
 * Opens a non-http(s) link (market://, tel: ...) with the app that handles it.
 * @return true when the link was not for the WebView
 */
internal fun openOutside(activity: Activity, uri: Uri?): Boolean {
    val scheme = uri?.scheme ?: return false
    if (scheme == "http" || scheme == "https") return false
    try {
        activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
    } catch (e: Throwable) {
        AppUtils.logE("no app for $uri")
    }
    return true
}

typealias SpeechWebViewClient = PrivacyWebViewClient
typealias DirectWebViewClient = PrivacyWebViewClient
