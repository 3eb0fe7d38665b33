/*
 * Shows an ad's web page full screen, driven by the "url" and serialized BaseAdInfo extras, and
 * gives page script an "android" bridge for reading ad data, reward text, stored token and
 * download progress, starting app downloads and closing the screen. onCreate registers with
 * EventBus, configures the WebView, reads the extras, loads the page and then builds the top
 * banner. onEvent keeps downloadProgress current from posted events, and the bridge hands that
 * value to the page. getResultCode turns baseAdInfo.fromPage into the code that drives the banner,
 * which the page can also read through getSourcePage. The back button, back key and closeCurrentUI
 * share one exit rule: fromPage 2 returns to home through ActivityStack, any other case just
 * finishes.
 */
package com.lansalix.ad.ui.activity

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.widget.Checkable
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.lansalix.ad.R
import com.lansalix.ad.bean.eventbus.Speech_EventBusEntity
import com.lansalix.ad.bean.request.BaseAdInfo
import com.lansalix.ad.entrance.SpeechVoice
import com.lansalix.ad.replacelib.ofs.ActivityPresenter
import com.lansalix.ad.replacelib.ofs.ActivityStack
import com.lansalix.ad.replacelib.ofs.ActivityView
import com.lansalix.ad.replacelib.ofs.AppUtils
import com.lansalix.ad.replacelib.ofs.BaseMvpActivity
import com.lansalix.ad.replacelib.ofs.DirectWebViewClient
import com.lansalix.ad.replacelib.ofs.DownloadManager
import com.lansalix.ad.replacelib.ofs.DownloadTaskInfo
import com.lansalix.ad.replacelib.ofs.GsonUtils
import com.lansalix.ad.replacelib.ofs.ScrollChangeListener
import com.lansalix.ad.replacelib.ofs.SpanTextHelper
import com.lansalix.ad.replacelib.ofs.WebDownloadListener
import com.lansalix.ad.ui.custom.CountDownCloseImg
import com.lansalix.ad.ui.custom.LollipopFixedWebView
import java.io.File
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SpeechWebActivityDirect : BaseMvpActivity<ActivityView, ActivityPresenter<ActivityView>>() {
    /**
     * Set back to false on every updateTopTip call; nothing in this class sets it to true.
     */
    var tipShown = false
    /**
     * Taken once from the "url" extra in onCreate; the refresh button reloads this URL rather than
     * the page currently shown, and getRedirectUrl returns it to script.
     */
    var redirectUrl: String? = null
    /**
     * Null when the extra is missing or is not a BaseAdInfo, because the safe cast yields null;
     * every reader checks for that case.
     */
    var baseAdInfo: BaseAdInfo? = null
    override fun createPresenter(): ActivityPresenter<ActivityView> = ActivityPresenter()
    override fun getView(): ActivityView = this
    override fun getLayoutId(): Int = R.layout.xzvoice_activity_web_direct

    // 2 for fromPage 6, 1 for fromPage 2 unless downloaded from detail, otherwise 3
    fun getResultCode(): Int {
        var result = 3
        // Null ad info returns 3 at once, without the log line below.
        if (baseAdInfo == null) return 3
        // fromPage 6 is tested first, so it gives 2 whatever downloadFromDetail is; fromPage 2
        // with downloadFromDetail 0 gives 1, and with 1 it falls through to 3.
        if (baseAdInfo!!.fromPage == 6) result = 2
        else if (baseAdInfo != null && baseAdInfo!!.fromPage == 2 && baseAdInfo!!.downloadFromDetail != 1) result = 1
        println("webActivity result >> $result")
        return result
    }

    /**
     * Called from onCreate after baseAdInfo is read and again after each refresh, so the banner
     * follows the current result code.
     */
    @SuppressLint("SetTextI18n", "StringFormatInvalid")
    fun updateTopTip() {
        tipShown = false
        when (getResultCode()) {
            1 -> {
                findViewById<LinearLayout>(R.id.ll_top_tip_layout).visibility = View.VISIBLE
                // The reward is formatted into the template and then passed to SpanTextHelper as
                // well, so the highlight lands on that value inside the sentence.
                val titleOneText = getString(R.string.success_tip_text, SpeechVoice.mSpeechReward)
                findViewById<TextView>(R.id.tv_title_one).text = SpanTextHelper.highlightText(titleOneText, SpeechVoice.mSpeechReward, Color.parseColor("#FFE556"), 16)
                // The scroll listener is installed only for codes 1 and 2; code 3 hides the banner
                // without removing a listener installed earlier.
                findViewById<LollipopFixedWebView>(R.id.web_view).setOnScrollChangeListener(ScrollChangeListener(this))
            }
            2 -> {
                findViewById<LinearLayout>(R.id.ll_top_tip_layout).visibility = View.VISIBLE
                // The success time is read from shared preferences with "" as the default; the
                // cast assumes the stored value is a String.
                val titleOneText = getString(R.string.success_tip_text_ago, AppUtils.getSpValue("speech_success_time", "") as String, SpeechVoice.mSpeechReward)
                findViewById<TextView>(R.id.tv_title_one).text = SpanTextHelper.highlightText(titleOneText, SpeechVoice.mSpeechReward, Color.parseColor("#FFE556"), 16)
                findViewById<LollipopFixedWebView>(R.id.web_view).setOnScrollChangeListener(ScrollChangeListener(this))
            }
            3 -> {
                findViewById<LinearLayout>(R.id.ll_top_tip_layout).visibility = View.GONE
            }
            else -> {
            }
        }
    }

    /**
     * Volatile because onEvent runs in POSTING mode, on whatever thread posted the event, while
     * getDownloadProgress is read on the thread that serves JavaScript bridge calls.
     */
    @Volatile var downloadProgress = 0
    @Subscribe(threadMode = ThreadMode.POSTING)
    fun onEvent(entity: Speech_EventBusEntity) {
        // "upload_progress" copies the "progress" int from the event's Bundle; "download_finish"
        // logs the last value and then forces 100; any other msg is ignored.
        when (entity.msg) {
            "upload_progress" -> { downloadProgress = entity.data.getInt("progress"); AppUtils.printLog("  mDownloadProgress >> $downloadProgress") }
            "download_finish" -> { AppUtils.printLog("  mDownloadProgress >> $downloadProgress"); downloadProgress = 100 }
        }
    }

    @SuppressLint("SetJavaScriptEnabled", "AddJavascriptInterface")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The light status bar flag needs API 23; the page is also laid out behind the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val decorView = window.decorView
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
        // Registered before the page loads so progress events reach onEvent from the start;
        // onDestroy unregisters.
        EventBus.getDefault().register(this)
        findViewById<CountDownCloseImg>(R.id.icon_back).setTintColor(R.drawable.xz_voice_icon_arrow_left_2, "#000000")
        findViewById<CountDownCloseImg>(R.id.icon_back).setOnClickListener {
            // fromPage 2 clears back to home through ActivityStack instead of returning to the
            // previous screen.
            if (baseAdInfo != null && baseAdInfo!!.fromPage == 2) {
                ActivityStack.finishToHome()
            } else finish()
        }
        findViewById<ImageView>(R.id.iv_refresh).setOnClickListener {
            // ignore repeated clicks within 800 ms
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - AppUtils.getLastClickTime(it) > 800L || it is Checkable) {
                AppUtils.setLastClickTime(it, currentTimeMillis)
                // Reloads the URL from the intent, jumps back to the top and rebuilds the banner.
                findViewById<LollipopFixedWebView>(R.id.web_view).loadUrl(redirectUrl)
                findViewById<LollipopFixedWebView>(R.id.web_view).scrollTo(0, 0)
                updateTopTip()
            }
        }
        findViewById<TextView>(R.id.status_bar_title).text = "拆语音红包领" + SpeechVoice.mSpeechReward
        findViewById<LollipopFixedWebView>(R.id.web_view).webViewClient = DirectWebViewClient(this)
        findViewById<LollipopFixedWebView>(R.id.web_view).requestFocusFromTouch()
        val webSettings = findViewById<LollipopFixedWebView>(R.id.web_view).settings
        webSettings.javaScriptEnabled = true
        // Exposes JsBridge to page script as the global object "android"; only its
        // @JavascriptInterface methods can be called.
        findViewById<LollipopFixedWebView>(R.id.web_view).addJavascriptInterface(JsBridge(), "android")
        webSettings.pluginState = WebSettings.PluginState.ON
        webSettings.mediaPlaybackRequiresUserGesture = false
        webSettings.textZoom = 100
        webSettings.setSupportZoom(true)
        webSettings.builtInZoomControls = true
        webSettings.useWideViewPort = true
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        webSettings.loadWithOverviewMode = true
        webSettings.domStorageEnabled = true
        val appCachePath = applicationContext.cacheDir.absolutePath
        webSettings.allowFileAccess = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        // Mixed content is blocked only on API levels above 21.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        findViewById<LollipopFixedWebView>(R.id.web_view).setDownloadListener(WebDownloadListener(this))
        val showNavLayout = intent.getBooleanExtra("showNavLayout", true)
        redirectUrl = intent.getStringExtra("url")
        // Read after the click listeners are set; they look up baseAdInfo when clicked, so they
        // see this value.
        baseAdInfo = intent.getSerializableExtra("baseAdInfo") as? BaseAdInfo
        AppUtils.printLog("webActivity source >> " + baseAdInfo?.toString())
        // onKeyDown swallows back while icon_back is disabled; with the nav bar hidden the button
        // is enabled here, otherwise showClose gets the ad's delaySeconds, and with no ad info
        // neither runs.
        if (!showNavLayout) {
            findViewById<FrameLayout>(R.id.top_title_layout).visibility = View.GONE
            findViewById<CountDownCloseImg>(R.id.icon_back).isEnabled = true
        } else if (baseAdInfo != null) findViewById<CountDownCloseImg>(R.id.icon_back).showClose(baseAdInfo!!.delaySeconds)
        AppUtils.printLog("realUrl = $redirectUrl")
        findViewById<LollipopFixedWebView>(R.id.web_view).loadUrl(redirectUrl)
        // Runs after baseAdInfo is assigned, because getResultCode depends on it.
        updateTopTip()
    }

    @SuppressLint("JavascriptInterface")
    inner class JsBridge {
        @JavascriptInterface
        fun getPageDatas(): String = GsonUtils.gsonToString(baseAdInfo)

        @JavascriptInterface
        fun startDownloadTask(appName: String, appPackageName: String, downloadUrl: String, logId: String) {
            // logId from the page is not passed on; startDownload takes the ad's tracking ids from
            // baseAdInfo instead.
            startDownload(this@SpeechWebActivityDirect, appName, appPackageName, downloadUrl)
        }

        @JavascriptInterface
        fun checkApkFileExist(appName: String): Boolean {
            // The file looked up is downloadPath/appName.apk, for example downloadPath/Foo.apk for
            // appName "Foo".
            val apkPath = SpeechVoice.downloadPath + File.separator + appName + ".apk"
            return File(apkPath).exists()
        }

        @JavascriptInterface
        fun getDownloadProgress(): Int = this@SpeechWebActivityDirect.downloadProgress

        @JavascriptInterface
        fun closeCurrentUI() {
            if (baseAdInfo != null && baseAdInfo!!.fromPage == 2) {
                ActivityStack.finishToHome()
            } else finish()
        }

        @JavascriptInterface
        fun getRewardContent(): String = SpeechVoice.mSpeechReward

        /**
         * Token and success time come from shared preferences and are "" when never stored.
         */
        @JavascriptInterface
        fun getToken(): String = AppUtils.getSpValue("speech_token", "") as String

        @JavascriptInterface
        fun getSpeechSuccessTime(): String = AppUtils.getSpValue("speech_success_time", "") as String

        @JavascriptInterface
        fun getSourcePage(): Int = getResultCode()

        /**
         * With no ad info the safe call yields null, and toString() turns it into the text "null".
         */
        @JavascriptInterface
        fun getPageId(): String = baseAdInfo?.pageId.toString()
        @JavascriptInterface
        fun getRedirectUrl(): String? = redirectUrl
    }

    override fun onDestroy() { super.onDestroy(); EventBus.getDefault().unregister(this) }
    /**
     * The back key is handled in order: swallowed while icon_back is disabled, then used to step
     * back in the WebView history, and only then leaves the screen by the fromPage 2 rule.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!findViewById<CountDownCloseImg>(R.id.icon_back).isEnabled) return true
            if (findViewById<LollipopFixedWebView>(R.id.web_view).canGoBack()) {findViewById<LollipopFixedWebView>(R.id.web_view).goBack(); return true }
            if (baseAdInfo != null && baseAdInfo!!.fromPage == 2) ActivityStack.finishToHome() else finish()
        }
        return super.onKeyDown(keyCode, event)
    }

    companion object {
        /**
         * Copies the ad's tracking fields when baseAdInfo exists, fixes type 0 and downloadMode 3,
         * adds the app details from the page and hands the task to DownloadManager with true.
         */
        private fun startDownload(activity: SpeechWebActivityDirect, appName: String, appPackageName: String, downloadUrl: String) {
            val taskInfo = DownloadTaskInfo()
            if (activity.baseAdInfo != null) {
                taskInfo.logId = activity.baseAdInfo!!.logId; taskInfo.titleId = activity.baseAdInfo!!.titleId; taskInfo.sloganId = activity.baseAdInfo!!.sloganId; taskInfo.pageId = activity.baseAdInfo!!.pageId; taskInfo.adId = activity.baseAdInfo!!.adId; taskInfo.iconUrl = activity.baseAdInfo!!.iconUrl
            }
            taskInfo.type = 0; taskInfo.appName = appName; taskInfo.appPackageName = appPackageName; taskInfo.downloadUrl = downloadUrl; taskInfo.downloadMode = 3
            DownloadManager.instance.download(activity, taskInfo, true)
        }
    }
}
