package com.lansalix.ad.replacelib.ofs

import android.webkit.WebView
import com.lansalix.ad.R
import com.lansalix.ad.ui.activity.SpeechWebActivity
import org.json.JSONObject

/**
 * Calls the page's JavaScript function jsFunc, with arg as a string argument unless it is empty.
 */
class JsCallRunnable(
    private val activity: SpeechWebActivity,
    private val jsFunc: String,
    private val arg: String
) : Runnable {
    override fun run() {
        // An empty arg gives jsFunc() with no argument, so an empty string is never passed.
        val args = if (arg.isEmpty()) "" else JSONObject.quote(arg)
        activity.findViewById<WebView>(R.id.web_view)?.evaluateJavascript("${activity.jsPrefix}$jsFunc($args)", null)
    }
}
