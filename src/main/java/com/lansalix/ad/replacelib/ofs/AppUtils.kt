package com.lansalix.ad.replacelib.ofs

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.View
import android.webkit.URLUtil
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.lansalix.ad.bean.response.BaseResponse
import com.lansalix.ad.entrance.SpeechVoice
import http.HttpManager
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import java.util.WeakHashMap

/**
 * The SDK's helpers: its SharedPreferences store, JSON requests to the ad server (common parameters
 * and the login token added, the answer parsed with Gson and handed back on the main thread),
 * toasts, log, click throttling and small view helpers.
 */
object AppUtils {

    private const val TAG = "SpeechVoice"
    private const val SP_NAME = "speech_voice_sdk"
    private val JSON: MediaType? = MediaType.parse("application/json; charset=utf-8")
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }
    /**
     * Weak keys, so a destroyed view's entry goes away with it.
     */
    private val lastClickTimes = WeakHashMap<View, Long>()

    // region SharedPreferences

    private fun sp() = SpeechVoice.application.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)

    /**
     * Stores the value by its type; null removes the key, so a later read returns the default.
     */
    fun putSp(key: String, value: Any?) {
        val editor = sp().edit()
        // Any other type, a Double for instance, is stored via toString, so it reads back as a
        // String.
        when (value) {
            null -> editor.remove(key)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            is Boolean -> editor.putBoolean(key, value)
            else -> editor.putString(key, value.toString())
        }
        // apply writes to disk in the background; getSp sees the new value at once.
        editor.apply()
    }

    /**
     * The stored value, or def when the key is absent.
     */
    fun getSp(key: String, def: Any?): Any? {
        // Returns the stored type, so the caller's cast must match what was put. A stored value is
        // never null.
        return sp().all[key] ?: def
    }

    fun getSpValue(key: String, def: Any?): Any? = getSp(key, def)

    fun get(key: String, def: Any?): Any? = getSp(key, def)

    fun put(key: String, value: String) = putSp(key, value)

    // endregion

    // region requests

    /**
     * The parameters every request carries.
     */
    private fun commonParams(): Map<String, String> {
        // Linked map, so the query parameters keep this order. timestamp is unix seconds:
        // 1700000000123 ms gives "1700000000".
        return linkedMapOf(
            "appId" to SpeechVoice.mAppId.toString(),
            "mediaUserId" to SpeechVoice.mMediaUserId,
            "oaid" to SpeechVoice.mOaid,
            "sdkVersion" to "3.0.0.0",
            "platform" to "android",
            "timestamp" to (System.currentTimeMillis() / 1000).toString()
        )
    }

    private fun authorization(): String? {
        // speech_token must be stored as a String for this cast. An empty or absent token means no
        // Authorization header.
        val token = getSp("speech_token", "") as String?
        return if (!TextUtils.isEmpty(token)) "Bearer $token" else null
    }

    /**
     * Adds the common parameters to a form POST.
     */
    fun withCommonParams(builder: HttpManager.PostBuilder): HttpManager.PostBuilder {
        commonParams().forEach { (k, v) -> builder.params(k, v) }
        return builder
    }

    /**
     * POSTs the JSON body (common parameters in the query, the token as Authorization) and parses
     * the answer into clazz. A BaseResponse with code SUCCESS_CODE goes to getDataSuccess, anything
     * else (failure, bad JSON, another code) to getDataFail. Always calls back, on the main thread.
     */
    fun request(url: String, body: String, callback: DataCallback, clazz: Class<*>) {
        val request = try {
            // HttpUrl.parse returns null for anything but an http or https URL; the throw turns
            // that into a -1 failure.
            val httpUrl = HttpUrl.parse(url) ?: throw IllegalArgumentException("bad url $url")
            val urlBuilder = httpUrl.newBuilder()
            commonParams().forEach { (k, v) -> urlBuilder.addQueryParameter(k, v) }
            val builder = Request.Builder().url(urlBuilder.build()).post(RequestBody.create(JSON, body))
            authorization()?.let { builder.addHeader("Authorization", it) }
            builder.build()
        } catch (e: Throwable) {
            logE("request $url: ${e.message}")
            // Posted, so even this failure arrives on the main thread, after request has returned.
            mainHandler.post { callback.getDataFail(e.message, -1) }
            return
        }
        log("request $url $body")
        HttpManager.enqueue(request, object : HttpManager.Callback() {
            override fun onResponse(response: String) {
                log("response $url $response")
                val result = try {
                    // clazz must be a BaseResponse subclass; otherwise the cast fails and the
                    // callback gets -2.
                    GsonUtils.fromJson(response, clazz) as BaseResponse<*>
                } catch (e: Throwable) {
                    // -2 means an unparsable answer and -1 a request that couldn't be built. Other
                    // codes come from the server or HttpManager.
                    callback.getDataFail(e.message, -2)
                    return
                }
                // This is the code in the JSON body, not the HTTP status.
                if (result.code == ApiConfig.SUCCESS_CODE) {
                    callback.getDataSuccess(result)
                } else {
                    callback.getDataFail(result.msg, result.code)
                }
            }

            override fun onError(msg: String?, code: Int) {
                logE("request $url failed: $code $msg")
                callback.getDataFail(msg, code)
            }
        })
    }

    fun <T> postForBean(url: String, body: String, callback: DataCallback, clazz: Class<T>) {
        // T is unbounded, but clazz still has to extend BaseResponse.
        request(url, body, callback, clazz)
    }

    fun post(url: String, json: String, callback: DataCallback) {
        // Parsed as a raw BaseResponse, so data holds Gson maps, lists and Doubles.
        request(url, json, callback, BaseResponse::class.java)
    }

    fun postJson(url: String, json: String, callback: DataCallback) {
        request(url, json, callback, BaseResponse::class.java)
    }

    // endregion

    // region toast and log

    internal fun runOnMain(block: () -> Unit) {
        // Runs inline when already on the main thread, before the caller continues; otherwise it
        // is queued.
        if (Looper.myLooper() == Looper.getMainLooper()) block() else mainHandler.post(block)
    }

    fun showToast(msg: String) {
        runOnMain {
            Toast.makeText(SpeechVoice.application, msg, Toast.LENGTH_SHORT).show()
        }
    }

    fun showError(msg: String) {
        logE(msg)
        showToast(msg)
    }

    fun log(msg: String) {
        // These log only when SdkConfig.debugMode is on.
        if (SdkConfig.debugMode) Log.i(TAG, msg)
    }

    fun logD(msg: String) {
        if (SdkConfig.debugMode) Log.d(TAG, msg)
    }

    fun logE(msg: String) {
        if (SdkConfig.debugMode) Log.e(TAG, msg)
    }

    fun printLog(msg: String) = log(msg)

    // endregion

    // region views

    fun getLastClickTime(view: View): Long = lastClickTimes[view] ?: 0L

    /**
     * Record the current time after a click has been accepted; the next click compares against it.
     */
    fun setLastClickTime(view: View, time: Long) {
        lastClickTimes[view] = time
    }

    fun dp2px(dp: Float): Int {
        // The +0.5 rounds to the nearest pixel: 10 dp at density 2.75 is 27.5, which gives 28.
        return (dp * SpeechVoice.application.resources.displayMetrics.density + 0.5f).toInt()
    }

    fun dp2px(dp: Int): Int = dp2px(dp.toFloat())

    fun loadImage(context: Context, url: String?, imageView: ImageView) {
        Glide.with(context).load(url).into(imageView)
    }

    /**
     * Shows text with the first occurrence of highlight in the given colour.
     */
    fun setHighlightText(textView: TextView, text: String, highlight: String, colorHex: String) {
        val span = SpannableString(text)
        val start = text.indexOf(highlight)
        // indexOf("") is 0, so without the emptiness check an empty highlight would get a
        // zero-length span. parseColor runs only on a match and throws on a bad hex string.
        if (start >= 0 && highlight.isNotEmpty()) {
            span.setSpan(
                ForegroundColorSpan(Color.parseColor(colorHex)),
                start, start + highlight.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        textView.text = span
    }

    /**
     * Opens this app's system settings page (to grant a permission).
     */
    fun openAppSettings(activity: Activity) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        // The settings page needs a "package:" URI naming this app.
        intent.data = Uri.fromParts("package", activity.packageName, null)
        activity.startActivity(intent)
    }

    /**
     * The download's file name without ".apk" (the download service adds it back).
     */
    fun apkName(url: String, contentDisposition: String?, mimetype: String?): String {
        // guessFileName adds ".bin" when it can't tell the type. Each suffix is removed once,
        // ".apk" first: "a.bin" gives "a", "a.apk" gives "a".
        return URLUtil.guessFileName(url, contentDisposition, mimetype).removeSuffix(".apk").removeSuffix(".bin")
    }

    // endregion
}
