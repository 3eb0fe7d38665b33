/*
 * Hosts an ad landing page in a WebView and exposes a JavaScript bridge named "android", through
 * which the page reads ad data, the stored token and the download progress, starts APK downloads
 * and asks to close. onCreate reads the URL, the redirect URL, the nav-bar flag and the BaseAdInfo
 * from the intent, configures the WebView and loads the page. EventBus events then update
 * downloadProgress, which the page polls through getDownloadProgress. The back key, the close
 * image and closeCurrentUI all leave the same way: back to home when fromPage is 2, otherwise
 * finish().
 */
package com.lansalix.ad.ui.activity

import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.view.KeyEvent
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.widget.Checkable
import com.lansalix.ad.R
import com.lansalix.ad.bean.eventbus.Speech_EventBusEntity
import com.lansalix.ad.bean.request.BaseAdInfo
import com.lansalix.ad.entrance.SpeechVoice
import com.lansalix.ad.replacelib.ofs.ActivityPresenter
import com.lansalix.ad.replacelib.ofs.ActivityStack
import com.lansalix.ad.replacelib.ofs.ActivityView
import com.lansalix.ad.replacelib.ofs.AppUtils
import com.lansalix.ad.replacelib.ofs.BaseMvpActivity
import com.lansalix.ad.replacelib.ofs.DownloadManager
import com.lansalix.ad.replacelib.ofs.DownloadTaskInfo
import com.lansalix.ad.replacelib.ofs.GsonUtils
import com.lansalix.ad.replacelib.ofs.JsCallRunnable
import com.lansalix.ad.replacelib.ofs.SpeechDownloadListener
import com.lansalix.ad.replacelib.ofs.SpeechWebViewClient
import com.lansalix.ad.replacelib.ofs.WebCountDownTimer
import android.widget.ImageView
import android.widget.TextView
import com.lansalix.ad.ui.custom.CountDownCloseImg
import com.lansalix.ad.ui.custom.LollipopFixedWebView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File

class SpeechWebActivity : BaseMvpActivity<ActivityView, ActivityPresenter<ActivityView>>() {
    /**
     * Read by the page through the bridge. It is set by EventBus events and reaches 100 on
     * "download_finish".
     */
    var downloadProgress = 0

    /**
     * Gates closing from the back key and from closeCurrentUI. It is never set to true in this
     * class.
     */
    var canClose = false

    var redirectUrl: String? = null

    val jsPrefix = "javascript:"

    var baseAdInfo: BaseAdInfo? = null

    var countDownTimer: CountDownTimer? = null
    private val icon_back: CountDownCloseImg get() = findViewById(R.id.icon_back)
    private val status_bar_title: TextView get() = findViewById(R.id.status_bar_title)
    private val iv_refresh: ImageView get() = findViewById(R.id.iv_refresh)
    private val web_view: LollipopFixedWebView get() = findViewById(R.id.web_view)
    private val top_title_layout: View get() = findViewById(R.id.top_title_layout)

    override fun createPresenter(): ActivityPresenter<ActivityView> {
        return ActivityPresenter<ActivityView>()
    }

    override fun getView(): ActivityView {
        return this@SpeechWebActivity
    }

    override fun getLayoutId(): Int {
        return R.layout.xzvoice_activity_web
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On API 23 and above the content is laid out under the status bar, which uses dark icons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //状态栏深色字体，内容延伸至状态栏下方
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        EventBus.getDefault().register(this)

        icon_back.setTintColor(R.drawable.xz_voice_icon_arrow_left_2, "#000000")
        icon_back.setOnClickListener {
            // A fromPage of 2 leaves through ActivityStack.backToHome instead of just finishing
            // this screen. onKeyDown and closeCurrentUI branch the same way.
            if (baseAdInfo?.fromPage == 2) {
                ActivityStack.backToHome()
            } else {
                finish()
            }
        }

        status_bar_title.text = "拆语音红包领${SpeechVoice.mSpeechReward}"

        iv_refresh.setOnClickListener {
            val time = System.currentTimeMillis()
            if (time - AppUtils.getLastClickTime(iv_refresh) > 800 || iv_refresh is Checkable) {
                AppUtils.setLastClickTime(iv_refresh, time)
                AppUtils.showToast("调用点击返回")

                // The refresh button asks the page to refresh by posting a JsCallRunnable with the
                // name "refresh", so it runs on the WebView's thread.
                web_view.post(JsCallRunnable(this@SpeechWebActivity, "refresh", ""))
            }
        }

        web_view.webViewClient = SpeechWebViewClient(this)
        web_view.requestFocusFromTouch()
        val webSettings = web_view.settings
        webSettings.javaScriptEnabled = true
        // The bridge is added before loadUrl, so the page can reach it from its first script.
        web_view.addJavascriptInterface(JsBridge(), "android")
        webSettings.pluginState = WebSettings.PluginState.ON
        webSettings.setMediaPlaybackRequiresUserGesture(false)
        webSettings.textZoom = 100
        webSettings.setSupportZoom(true)
        webSettings.setBuiltInZoomControls(true)
        webSettings.useWideViewPort = true
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        webSettings.loadWithOverviewMode = true
        webSettings.domStorageEnabled = true
        val appCachePath = applicationContext.cacheDir.absolutePath
        webSettings.allowFileAccess = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            // Mixed HTTP content in HTTPS pages is blocked, but only above API 21.
            webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }

        web_view.setDownloadListener(SpeechDownloadListener(this))

        val realUrl = intent.getStringExtra("url")
        // The nav bar is shown unless the caller passes false.
        val showNavLayout = intent.getBooleanExtra("showNavLayout", true)
        redirectUrl = intent.getStringExtra("extra_url")
        baseAdInfo = intent.getSerializableExtra("baseAdInfo") as? BaseAdInfo
        AppUtils.log("webActivity source >> ${baseAdInfo?.fromPage}")
        // Without the nav bar, icon_back is enabled at once, so the back key works immediately.
        // With the nav bar, showClose starts its delaySeconds countdown. If baseAdInfo is null,
        // neither step runs.
        if (!showNavLayout) {
            top_title_layout.visibility = View.GONE
            icon_back.isEnabled = true
        } else {
            baseAdInfo?.apply {
                icon_back.showClose(delaySeconds)
            }
        }

        AppUtils.log("realUrl = $realUrl")

        web_view.loadUrl(realUrl, hashMapOf())

        // The started timer is kept so that onDestroy can cancel it.
        countDownTimer = WebCountDownTimer(this, 3000, 1000).start()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        countDownTimer?.cancel()
        countDownTimer = null
    }

    /**
     * POSTING delivers each event on the thread that posted it, not necessarily the main thread.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    fun onEvent(entity: Speech_EventBusEntity) {
        when (entity.msg) {
            "download_finish" -> {
                AppUtils.log("  mDownloadProgress >> $downloadProgress")
                downloadProgress = 100
            }
            "upload_progress" -> {
                // The progress is read as an Int under the key "progress" in the event's bundle.
                downloadProgress = entity.data.getInt("progress")
                AppUtils.log("  mDownloadProgress >> $downloadProgress")
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event)
        }
        // While icon_back is disabled, the back key is consumed and does nothing.
        if (!icon_back.isEnabled) return true
        // Web history is walked back first. Only when no history is left does the screen close,
        // and only if canClose is true. Otherwise the key is consumed.
        if (web_view.canGoBack()) {
            web_view.goBack()
        } else {
            if (canClose) {
                if (baseAdInfo?.fromPage == 2) {
                    ActivityStack.backToHome()
                } else {
                    finish()
                }
                return super.onKeyDown(keyCode, event)
            }
        }
        return true
    }

    inner class JsBridge {
        @JavascriptInterface
        fun startDownloadTask(appName: String, appPackageName: String, downloadUrl: String, logId: String) {
            startDownload(this@SpeechWebActivity, appName, appPackageName, downloadUrl)
        }

        @JavascriptInterface
        fun getDownloadProgress(): Int {
            return downloadProgress
        }

        @JavascriptInterface
        fun checkApkFileExist(appName: String): Boolean {
            // The file is looked up under the SDK download path by app name. For example, appName
            // "Foo" checks downloadPath/Foo.apk.
            return File(SpeechVoice.downloadPath + File.separator + appName + ".apk").exists()
        }

        @JavascriptInterface
        fun closeCurrentUI() {
            if (canClose) {
                if (baseAdInfo?.fromPage == 2) {
                    ActivityStack.backToHome()
                } else {
                    finish()
                }
            }
        }

        @JavascriptInterface
        fun getRedirectUrl(): String? {
            return redirectUrl
        }

        @JavascriptInterface
        fun getPageDatas(): String {
            // The whole BaseAdInfo is serialized to JSON with GsonUtils for the page.
            return GsonUtils.gsonToString(baseAdInfo)
        }

        @JavascriptInterface
        fun getToken(): String {
            // Reads the stored "speech_token" value, with an empty string as the default.
            return AppUtils.getSpValue("speech_token", "") as String
        }

        @JavascriptInterface
        fun getPageId(): String {
            // Because this is a string template, a null baseAdInfo gives the text "null".
            return "${baseAdInfo?.pageId}"
        }

        @JavascriptInterface
        fun getSpeechSuccessTime(): String {
            return AppUtils.getSpValue("speech_success_time", "") as String
        }

        @JavascriptInterface
        fun getRewardContent(): String {
            return SpeechVoice.mSpeechReward
        }

        @JavascriptInterface
        fun getSourcePage(): Int {
            // The source code is chosen in order. fromPage 6 gives 2. fromPage 2 with
            // downloadFromDetail not equal to 1 gives 1. Everything else, including a null
            // baseAdInfo, gives 3. For example, fromPage 2 with downloadFromDetail 0 gives 1,
            // while downloadFromDetail 1 gives 3.
            return if (baseAdInfo == null) {
                3
            } else {
                (baseAdInfo!!.fromPage.takeIf { it == 6 }?.let { 2 } ?: 1.takeIf { baseAdInfo?.fromPage == 2 && baseAdInfo?.downloadFromDetail != 1 } ?: 3).also {
                    println("webActivity result >> $it")
                }
            }
        }

        @JavascriptInterface
        fun setRefreshIconVisible(visible: String) {
            runOnUiThread {
                // Only the string "1" shows the icon; any other value hides it.
                iv_refresh?.visibility = if (visible == "1") View.VISIBLE else View.GONE
            }
        }
    }

    companion object {
        /**
         * Ad identifiers and the icon are copied from the activity's BaseAdInfo only when it is
         * non-null. The app fields come from the page's call. The task is then handed to
         * DownloadManager.
         */
        fun startDownload(activity: SpeechWebActivity, appName: String, packageName: String, downloadUrl: String) {
            val downloadInfo = DownloadTaskInfo()
            activity.baseAdInfo?.apply {
                downloadInfo.logId = logId
                downloadInfo.titleId = titleId
                downloadInfo.sloganId = sloganId
                downloadInfo.pageId = pageId
                downloadInfo.adId = adId
                downloadInfo.iconUrl = iconUrl
            }
            downloadInfo.taskType = 0
            downloadInfo.appName = appName
            downloadInfo.appPackageName = packageName
            downloadInfo.downloadUrl = downloadUrl
            downloadInfo.downloadType = 3
            DownloadManager.download(activity, downloadInfo, true)
        }
    }
}
