/*
 * Rewrites every outgoing OkHttp request so its User-Agent header is the device's default WebView
 * user agent; SpeechVoice installs the shared instance in the client it builds.
 */
package com.lansalix.ad.entrance

import android.webkit.WebSettings
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

/**
 * 使用WebView默认的User-Agent替换请求头
 */
class UserAgentInterceptor : Interceptor {

    companion object {
        val instance = UserAgentInterceptor()
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
        // Removing first leaves exactly one User-Agent value; an empty string is sent if none
        // comes back.
        builder.removeHeader("User-Agent")
            .addHeader("User-Agent", WebSettings.getDefaultUserAgent(SpeechVoice.mApplication) ?: "")
        return chain.proceed(builder.build())
    }
}
