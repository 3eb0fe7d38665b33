package com.lansalix.ad.replacelib.ofs

import android.app.Activity
import android.webkit.WebViewClient

/**
 * Privacy and red-packet pages: links stay in the page.
 */
class PrivacyWebViewClient(activity: Activity) : WebViewClient()

/**
 * Both names stand for the same client and behave the same.
 */
typealias SpeechWebViewClient = PrivacyWebViewClient
typealias DirectWebViewClient = PrivacyWebViewClient
