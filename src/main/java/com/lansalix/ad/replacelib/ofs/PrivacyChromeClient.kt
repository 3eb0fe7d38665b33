package com.lansalix.ad.replacelib.ofs

import android.webkit.WebChromeClient
import com.lansalix.ad.ui.activity.SpeechWebViewActivity

/**
 * Privacy page's chrome client.
 */
class PrivacyChromeClient(activity: SpeechWebViewActivity) : WebChromeClient()
