package com.lansalix.ad.replacelib.ofs

import com.google.gson.JsonObject
import com.lansalix.ad.bean.response.MatchContentResultBean
import com.lansalix.ad.bean.response.SingleAdDetailBean

/**
 * Reading on the reading screen: records and recognises through the engine while the button is
 * held, has the server verify what was read, and tells resultListener the outcome.
 */
class VoiceManager {
    var adDetail: SingleAdDetailBean? = null
    var resultListener: VoiceResultView? = null

    private val engine = VoiceEngine()

    fun getEngine(): VoiceEngine = engine

    fun startRecord() {
        engine.start()
    }

    fun stopRecord() {
        engine.stop()
    }

    fun cancelRecord() {
        engine.cancel()
    }

    /**
     * Sends what was read (text; type 1 is help reading, where the SDK read for the user and there is
     * no text) for verification: a match goes to showMatchResult, a refusal to handleError with the
     * server's code (a network failure as 2100).
     */
    fun handleReadResult(detail: SingleAdDetailBean, text: String, type: Int) {
        // The three ids tie the read to the ad shown; content may be empty and is sent as it is.
        val ad = detail.data
        val body = JsonObject()
        body.addProperty("logId", ad.logId)
        body.addProperty("adId", ad.adId)
        body.addProperty("sloganId", ad.sloganId)
        body.addProperty("content", text)
        body.addProperty("type", type)
        // resultListener is read when the answer arrives, so a listener cleared before then gets
        // nothing.
        AppUtils.request(Urls.MATCH_CONTENT, body.toString(), object : DataCallback {
            override fun getDataSuccess(data: Any?) {
                // A null result reaches showMatchResult as null; an object of another type throws
                // ClassCastException.
                resultListener?.showMatchResult(data as MatchContentResultBean?)
            }

            override fun getDataFail(error: String?, code: Int) {
                AppUtils.logE("match content failed: $code $error")
                // -1 marks a network failure and is reported as 2100; every other code is passed
                // through unchanged.
                resultListener?.handleError(if (code == -1) 2100 else code)
            }
        }, MatchContentResultBean::class.java)
    }
}
