package com.lansalix.ad.replacelib.ofs

import com.google.gson.JsonParser
import com.lansalix.ad.ui.activity.SpeechVoiceActivity
import http.HttpManager

/**
 * Answer of the read-success call: keeps the data for the landing page (overPageData) and opens the
 * landing page, which shows itself when the reading screen has finished its success animation. The
 * page is opened on a failure too, then without data.
 */
class ReadSuccessCallback(private val activity: SpeechVoiceActivity) : HttpManager.Callback() {

    override fun onResponse(response: String) {
        try {
            val json = JsonParser().parse(response).asJsonObject
            val data = json.get("data")
            // A missing or JSON-null data leaves overPageData unchanged.
            if (data != null && !data.isJsonNull) {
                // A string is kept without quotes. An object or array is kept as its JSON text.
                activity.overPageData = if (data.isJsonPrimitive) data.asString else data.toString()
            }
        } catch (e: Throwable) {
            AppUtils.logE("read success answer: " + e.message)
        }
        // The page opens even when the answer could not be parsed.
        open()
    }

    override fun onError(msg: String?, code: Int) {
        AppUtils.logE("read success failed: $code $msg")
        open()
    }

    private fun open() {
        // Not opened once the screen is finishing.
        if (!activity.isFinishing) {
            activity.openWebPage()
        }
    }
}
