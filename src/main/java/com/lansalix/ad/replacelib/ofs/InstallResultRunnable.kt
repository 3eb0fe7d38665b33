package com.lansalix.ad.replacelib.ofs

import android.webkit.WebView
import com.lansalix.ad.R
import com.lansalix.ad.ui.activity.SpeechWebLocationActivity
import org.json.JSONObject

/**
 * Tells the landing page that a package was installed: jsFunc("package:<name>").
 */
class InstallResultRunnable(
    private val activity: SpeechWebLocationActivity,
    private val jsFunc: String,
    private val arg: String
) : Runnable {
    override fun run() {
        // JSONObject.quote turns arg into a quoted, escaped JS string literal. Nothing happens if
        // the web view is not found.
        activity.findViewById<WebView>(R.id.web_view)
            ?.evaluateJavascript("${activity.jsPrefix}$jsFunc(${JSONObject.quote(arg)})", null)
    }
}
