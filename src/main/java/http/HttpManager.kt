package http

import android.os.Handler
import android.os.Looper
import okhttp3.Call
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

/**
 * Holds the SDK's OkHttp client (set by SpeechVoice.init) and builds form POSTs on it.
 * Callbacks run on the main thread.
 */
class HttpManager private constructor() {

    companion object {
        private var okHttpClient: OkHttpClient? = null
        private val shared by lazy { HttpManager() }
        private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

        @JvmStatic
        fun setOkHttpClient(client: OkHttpClient) {
            okHttpClient = client
        }

        @JvmStatic
        fun getOkHttpClient(): OkHttpClient {
            // Without a client from init, a plain OkHttpClient is created on first use and kept
            // for later calls.
            return okHttpClient ?: OkHttpClient().also { okHttpClient = it }
        }

        @JvmStatic
        fun getInstance(): HttpManager = shared

        /**
         * Runs the request on the client and hands the body text (or the failure) to the callback
         * on the main thread.
         */
        @JvmStatic
        fun enqueue(request: Request, callback: Callback) {
            getOkHttpClient().newCall(request).enqueue(object : okhttp3.Callback {
                override fun onFailure(call: Call, e: IOException) {
                    // Network failures use code -1 so callers can tell them apart from HTTP
                    // statuses; the message may be null.
                    mainHandler.post { callback.onError(e.message, -1) }
                }

                override fun onResponse(call: Call, response: Response) {
                    val code = response.code()
                    val body = try {
                        // The body is read here on OkHttp's thread, not on the main thread; a
                        // missing body reads as empty text.
                        response.body()?.string() ?: ""
                    } catch (e: IOException) {
                        // A failed read reports the HTTP status rather than -1, and returns so the
                        // callback fires only once; finally still closes the response.
                        mainHandler.post { callback.onError(e.message, code) }
                        return
                    } finally {
                        response.close()
                    }
                    mainHandler.post {
                        // Only 2xx counts as success; any other status passes its body text to
                        // onError as the message.
                        if (code in 200..299) callback.onResponse(body) else callback.onError(body, code)
                    }
                }
            })
        }
    }

    fun post(url: String): PostBuilder = PostBuilder(url)

    class PostBuilder(private val url: String) {
        private val params = LinkedHashMap<String, String>()
        private val headers = LinkedHashMap<String, String>()

        fun params(key: String, value: String?): PostBuilder {
            // A null value is sent as an empty field, unlike header, which drops it; repeating a
            // key replaces the earlier value.
            params[key] = value ?: ""
            return this
        }

        /** A null value adds no header. */
        fun header(name: String, value: String?): PostBuilder {
            if (value != null) headers[name] = value
            return this
        }

        fun build(): RequestCall {
            val form = FormBody.Builder()
            params.forEach { (k, v) -> form.add(k, v) }
            val builder = Request.Builder().url(url).post(form.build())
            headers.forEach { (k, v) -> builder.addHeader(k, v) }
            return RequestCall(builder.build())
        }
    }

    class RequestCall(val request: Request) {
        fun execute(callback: Callback) {
            enqueue(request, callback)
        }
    }

    abstract class Callback {
        /** The body of a 2xx answer. */
        abstract fun onResponse(response: String)

        /** A network failure (code -1) or a non-2xx answer with its body. */
        abstract fun onError(msg: String?, code: Int)
    }
}
