/*
 * Hosts an ad landing page in a WebView and exposes a JavaScript bridge named "android" through
 * which the page reads ad data, stored tokens and config, starts app downloads, triggers installs
 * and closes the screen. start packs every input into intent extras, and onCreate reads them back,
 * configures the WebView and loads the url. updateTitleBar draws the title bar from the current
 * WebConfigBean, but it does nothing until rootLayoutReady is set. EventBus events for download
 * progress, finished downloads and added packages, as well as the back key, are pushed back into
 * the page through evaluateJavascript calls to page functions. The downloadTasks map, keyed by app
 * name, links a download started from the bridge to its later events.
 */
package com.lansalix.ad.ui.activity

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.lansalix.ad.R
import com.lansalix.ad.bean.AdInstallBean
import com.lansalix.ad.bean.AgainReadConfigBean
import com.lansalix.ad.bean.WebConfigBean
import com.lansalix.ad.bean.WebDownloadInfoBean
import com.lansalix.ad.bean.eventbus.Speech_EventBusEntity
import com.lansalix.ad.bean.request.AppDownloadSuccessInfo
import com.lansalix.ad.bean.response.BaseResponse
import com.lansalix.ad.bean.response.SingleAdDetailBean
import com.lansalix.ad.entrance.SpeechVoice
import com.lansalix.ad.receiver.MyInstalledReceiver
import com.lansalix.ad.replacelib.ofs.AppInstallChecker
import com.lansalix.ad.replacelib.ofs.AppUtils
import com.lansalix.ad.replacelib.ofs.ActivityStack
import com.lansalix.ad.replacelib.ofs.AdInstallManager
import com.lansalix.ad.replacelib.ofs.AgainReadDialog
import com.lansalix.ad.replacelib.ofs.BaseMvpActivity
import com.lansalix.ad.replacelib.ofs.ActivityPresenter
import com.lansalix.ad.replacelib.ofs.ActivityView
import com.lansalix.ad.replacelib.ofs.DownloadManager
import com.lansalix.ad.replacelib.ofs.DownloadTaskInfo
import com.lansalix.ad.replacelib.ofs.GsonUtils
import com.lansalix.ad.replacelib.ofs.InstallResultRunnable
import com.lansalix.ad.replacelib.ofs.ShowAnimationListener
import com.lansalix.ad.replacelib.ofs.ThrottledClickListener
import com.lansalix.ad.replacelib.ofs.WebChromeClientImpl
import com.lansalix.ad.replacelib.ofs.LandingPageDownloadListener
import com.lansalix.ad.replacelib.ofs.WebPageClient
import com.lansalix.ad.ui.custom.CountDownCloseImg
import com.lansalix.ad.ui.custom.LollipopFixedWebView
import com.lansalix.ad.ui.custom.ToolBarView

import com.google.gson.Gson

import java.io.File

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The activity is its own MVP view: getView returns this, and the presenter is a plain
 * ActivityPresenter.
 */
class SpeechWebLocationActivity : BaseMvpActivity<ActivityView, ActivityPresenter<ActivityView>>() {

    companion object {
        /**
         * Each argument is stored under the extra key that onCreate reads back. adDetailRes and
         * webConfig are read back with getSerializableExtra. overPageData defaults to "", so this
         * path always supplies a non-null string for it.
         */
        fun start(
            context: Context,
            url: String,
            logoUrl: String,
            logId: String,
            transparent: Boolean,
            adDetailRes: BaseResponse<SingleAdDetailBean>? = null,
            webConfig: WebConfigBean?,
            overPageData: String = "",
            showRootLayout: Boolean = false
        ) {
            val intent = Intent(context, SpeechWebLocationActivity::class.java)
            intent.putExtra("url", url)
            intent.putExtra("logId", logId)
            intent.putExtra("logoUrl", logoUrl)
            intent.putExtra("WebConfig", webConfig)
            intent.putExtra("transparent", transparent)
            intent.putExtra("data", adDetailRes)
            intent.putExtra("overPageData", overPageData)
            intent.putExtra("showRootLayout", showRootLayout)
            context.startActivity(intent)
        }

        /**
         * 关闭页面：按配置弹出再读弹窗；closeType 为 0 时关闭全部页面，否则只关闭当前页面
         */
        private fun SpeechWebLocationActivity.closeActivity() {
            if (webConfig != null) {
                webConfig?.apply {
                    val againReadConfig: AgainReadConfigBean = againRead
                    // A config with showPop set takes priority: the dialog is shown and the method
                    // returns before either finishAll or finish can run.
                    if (againReadConfig.showPop) {
                        showAgainReadDialog(againReadConfig)
                        return
                    }
                }
                // closeType 0 closes every activity on ActivityStack rather than only this page.
                // updateTitleBar resets closeType to 0 whenever webConfig is null, so a page
                // without config takes this branch.
                if (closeType == 0) {
                    ActivityStack.finishAll()
                    return
                }
            } else {
                if (closeType == 0) {
                    ActivityStack.finishAll()
                    return
                }
            }
            // This is reached only for a nonzero closeType with no pending dialog. For example,
            // showPop false with closeType 1 finishes this page alone.
            finish()
        }

        // 弹出再读弹窗
        fun SpeechWebLocationActivity.showAgainReadDialog(againRead: AgainReadConfigBean) {
            // Shows the dialog unconditionally. The showPop check happens only in closeActivity,
            // not here.
            AgainReadDialog.showDialog(this@showAgainReadDialog, againRead)
        }


        /**
         * Replaces webConfig wholesale with the parsed JSON, copies closeType and defaultTitle
         * from it, and redraws the bar. If fromJson yields null, closeType becomes 0 and
         * defaultTitle "". Any parse error is swallowed, which leaves the previous config in
         * place. The method touches views through updateTitleBar, so callers must be on the UI
         * thread.
         */
        fun SpeechWebLocationActivity.applyWebConfig(config: String) {
            try {
                val webConfigBean =
                    GsonUtils.fromJson<WebConfigBean>(config, WebConfigBean::class.java)
                webConfig = webConfigBean
                closeType = webConfigBean?.closeType ?: 0
                defaultTitle = webConfigBean?.defaultTitle ?: ""
                updateTitleBar()
            } catch (_: Throwable) {
            }
        }

        /**
         * Records the task before handing it to DownloadManager. The later "download_finish" and
         * "upload_progress" events carry only the file name, and they look up the package and log
         * id here. A second download with the same name replaces the earlier entry.
         */
        private fun SpeechWebLocationActivity.startDownload(
            name: String,
            packageName: String,
            url: String,
            id: Int
        ) {
            val model = DownloadTaskInfo().apply {
                this.status = 0
                this.appName = name
                this.appPackageName = packageName
                this.downloadUrl = url
                this.logId = id
            }
            downloadTasks[name] = model
            DownloadManager.download(this@startDownload, model, false)
        }
    }

    /**
     * Registered on the WebView as "android". WebView invokes these methods on its own background
     * thread, not the main thread, so the methods that change views post that work with
     * runOnUiThread.
     */
    inner class JsBridge {
        /**
         * 检查本地是否已经存在指定名称的 APK 文件。
         *
         * @param appName 应用程序的名称，用于构建 APK 文件的路径。
         * @return 如果指定的 APK 文件存在，返回 true；否则，返回 false。
         */
        @JavascriptInterface
        fun checkAppDownload(appName: String): Boolean {
            // 构建文件对象，路径为 SpeechVoice.downloadPath 目录下以 appName 为名称的 APK 文件。
            val file = File(SpeechVoice.downloadPath + File.separator + appName + ".apk")

            // Only a file named exactly appName plus ".apk" in downloadPath counts. For example,
            // "demo" checks downloadPath/demo.apk.
            return file.exists()
        }

        /**
         * 检查指定包名的应用程序是否已安装在设备上。
         *
         * @param packageName 应用程序的包名，用于查询启动意图。
         * @return 如果指定包名的应用程序已安装，返回 true；否则，返回 false。
         */
        @JavascriptInterface
        fun checkInstallApk(packageName: String): Boolean {
            // 尝试获取指定包名的启动意图
            val launchIntent = packageManager.getLaunchIntentForPackage(packageName)

            // 如果启动意图不为空，则说明指定包名的应用程序已安装，返回 true；否则，返回 false。
            return launchIntent != null
        }


        /**
         * Applies the same close rules as the back icon: the again-read dialog comes first, then
         * closeType decides between closing all pages and closing this one.
         */
        @JavascriptInterface
        fun closeCurrentUI() {
            this@SpeechWebLocationActivity.closeActivity()
        }

        @JavascriptInterface
        fun getOverPageData(): String {
            // Returns the string given to start, or "" when the caller kept the default.
            return overPageData
        }

        @JavascriptInterface
        fun getDetailData(): String {
            // Serializes the whole response received through the "data" extra. The same JSON is
            // built twice, once for the log line and once for the return value.
            AppUtils.log("获取的值" + GsonUtils.gsonToString(mSingleAdDetailBean))
            return GsonUtils.gsonToString(mSingleAdDetailBean)
        }

        @JavascriptInterface
        fun getToolBarHeight(): Int {
            // Looks up the system "status_bar_height" dimension and returns it in pixels.
            // getIdentifier returns 0 when the resource is not found, so the result stays 0 in
            // that case.
            var result = 0
            val resourceId: Int = SpeechVoice.application.resources.getIdentifier(
                "status_bar_height",
                "dimen",
                "android"
            )
            if (resourceId > 0) {
                result =
                    SpeechVoice.application.resources.getDimensionPixelSize(resourceId)
            }
            return result
        }

        @JavascriptInterface
        fun rewardSuccess(logId: String) {
            // toInt throws NumberFormatException for non-numeric text, and then no listener is
            // notified. If no listener is set, the call does nothing.
            SpeechVoice.mVoiceResultListener?.voiceSuccess(logId.toInt())
        }

        @JavascriptInterface
        fun getToken(): String {
            // Reads the stored value under "speech_token" with "" as the default. The cast assumes
            // that AppUtils returns a String for this key.
            return AppUtils.get("speech_token", "") as String
        }

        @JavascriptInterface
        fun getLogId(): String {
            // This is the "logId" intent extra, or "" when the extra was absent.
            return logId ?: ""
        }

        @JavascriptInterface
        fun getTrackId(): String {
            return AppUtils.get("speech_track_id", "") as String
        }

        /**
         * 接收页面传入的配置并更新标题栏。
         *
         * @param config JSON 格式的页面配置信息。
         */
        @JavascriptInterface
        fun webConfig(config: String) {
            runOnUiThread {
                // applyWebConfig ends in updateTitleBar, which reads and changes views, so the
                // call is moved off the bridge thread onto the UI thread.
                applyWebConfig(config)
            }
        }


        /**
         * 重新加载指定的URL，用于在WebView中重新加载内容。
         * 这个方法是从JavaScript层面被调用的。
         *
         * @param showUrl 要重新加载的URL
         */
        @JavascriptInterface
        fun reloadUrl(showUrl: String) {
            // 确保在UI线程上执行更新操作
            val runnable = Runnable {
                // The flag is set before the redraw so that updateTitleBar shows cl_loading if the
                // title bar is visible. If the bar is hidden, the flag stays set until a later
                // call shows it.
                loadingPending = true
                this@SpeechWebLocationActivity.updateTitleBar()
                // 更新URL变量
                this@SpeechWebLocationActivity.url = showUrl
                // 加载新URL
                val webView = findViewById<LollipopFixedWebView>(R.id.web_view)
                webView.loadUrl(showUrl)
            }
            // 在UI线程上执行runnable
            runOnUiThread(runnable)
        }

        /**
         * 显示应用程序信息的方法。
         */
        @JavascriptInterface
        fun showAdAppInfo() {
            // Passes the ad detail through as received, including null when no "data" extra was
            // given.
            SpeechVoiceAppInfoActivity.start(this@SpeechWebLocationActivity, mSingleAdDetailBean)
        }

        /**
         * 显示权限界面的方法。
         */
        @JavascriptInterface
        fun showPermissionActivity() {
            SpeechVoiceAppPermissionActivity.start(this@SpeechWebLocationActivity, mSingleAdDetailBean as SingleAdDetailBean?, false)
        }

        /**
         * 显示隐私界面的方法。
         */
        @JavascriptInterface
        fun showPrivacyActivity() {
            // The link falls back to "" when the response, its data, the app info or the agreement
            // is missing.
            SpeechWebViewActivity.launch(
                this@SpeechWebLocationActivity,
                mSingleAdDetailBean?.data?.advertAppInfo?.privacyAgreement ?: "",
                false
            )
        }

        /**
         * 按页面传入的配置显示再读弹窗。
         *
         * @param dialogConfig 对话框配置信息
         */
        @JavascriptInterface
        fun showAgainRead(dialogConfig: String) {
            // Invalid JSON is swallowed and no dialog appears.
            try {
                val againReadConfig: AgainReadConfigBean =
                    GsonUtils.fromJson(dialogConfig, AgainReadConfigBean::class.java)
                this@SpeechWebLocationActivity.showAgainReadDialog(againReadConfig)
            } catch (_: Throwable) {
            }
        }


        /**
         * 启动下载应用程序的方法。
         *
         * @param appName 应用程序名称。
         * @param appPackageName 应用程序包名。
         * @param url 下载地址。
         * @param logId 日志 ID。
         */
        @JavascriptInterface
        fun startDownloadTask(
            appName: String,
            appPackageName: String,
            url: String,
            logId: String
        ) {
            // logId is parsed before anything is recorded, so non-numeric text throws and no task
            // is stored or started.
            this@SpeechWebLocationActivity.startDownload(
                appName,
                appPackageName,
                url,
                logId.toInt()
            )
        }

        /**
         * 安装已下载的应用程序。
         *
         * @param appName 应用程序的名称。
         * @param appPackageName 应用程序包名。
         * @return 应用未安装且安装成功发起时返回true；否则返回false。
         */
        @JavascriptInterface
        fun installApk(appName: String, appPackageName: String): Boolean {
            // The result is true only when the package has no launch intent and
            // AppInstallChecker.install returns true. An already-installed app returns false
            // without an install attempt. A failed report does not change the result.
            var installSuccess = false
            // 查询应用是否已安装
            val launchIntent =
                packageManager.getLaunchIntentForPackage(appPackageName)
            if (launchIntent == null) {
                // 应用未安装时尝试安装
                val installed: Boolean =
                    AppInstallChecker.install(this@SpeechWebLocationActivity, appName)

                if (installed) {
                    installSuccess = true
                    try {
                        // The id comes from the ad detail and falls back to "0" when the response
                        // or its data is missing, so the install is still reported with id 0.
                        val logId = mSingleAdDetailBean?.data?.logId ?: "0"
                        val adInstallBean = AdInstallBean(logId.toInt(), appPackageName)

                        AdInstallManager.reportInstall(adInstallBean)

                    } catch (_: Throwable) {
                    }
                }
            }
            return installSuccess
        }

        /**
         * 安装已下载的应用程序，并以指定的日志 ID 上报。
         *
         * @param appName 应用程序名称。
         * @param appPackageName 应用程序包名。
         * @param logId 日志 ID。
         * @return 应用未安装且安装成功发起时返回true；否则返回false。
         */
        @JavascriptInterface
        fun installApk(appName: String, appPackageName: String, logId: String): Boolean {
            // This overload differs from the two-argument one only in where the log id comes from:
            // the page supplies it instead of the ad detail. A non-numeric logId throws inside the
            // try block, so the report is skipped while the result stays true.
            var installSuccess = false
            // 查询应用是否已安装
            val launchIntent =
                packageManager.getLaunchIntentForPackage(appPackageName)
            if (launchIntent == null) {
                // 应用未安装时尝试安装
                val installed: Boolean =
                    AppInstallChecker.install(this@SpeechWebLocationActivity, appName)

                if (installed) {
                    installSuccess = true
                    try {
                        val adInstallBean =
                            AdInstallBean(logId.toInt(), appPackageName)
                        AdInstallManager.reportInstall(adInstallBean)

                    } catch (_: Throwable) {
                    }
                }
            }
            return installSuccess
        }
    }

    /**
     * 根据 webConfig 更新工具栏、标题栏、刷新按钮和返回按钮
     */
    fun updateTitleBar() {
        // The whole body is wrapped in this try, so any exception, such as a missing view,
        // silently stops the update partway through.
        try {
            // rootLayoutReady starts false and onCreate sets it when showRootLayout is true. Until
            // then, every call returns without touching views or closeType.
            if (!rootLayoutReady) return
            if (webConfig == null) {
                val tittle = findViewById<FrameLayout>(R.id.top_title_layout)
                tittle.visibility = View.GONE
            }
            val config = webConfig
            // closeType is derived again on each call, so a null config always restores the
            // close-all default.
            closeType = config?.closeType ?: 0

            if (config == null) return
            if (config.showToolBar) {
                val statusBarView = findViewById<ToolBarView>(R.id.tool_bar)
                statusBarView.visibility = View.VISIBLE
            } else {
                val statusBarView = findViewById<ToolBarView>(R.id.tool_bar)
                statusBarView.visibility = View.GONE
            }

            // A null config title becomes "". config.defaultTitle then serves as the fallback text
            // below.
            this.pageTitle = config.title ?: ""
            titleTextShown = config.showTitleText

            // Hiding the bar here returns early. The refresh button, colors and back icon keep
            // whatever state they had before.
            if (config.showTitle.not()) {
                val titleLayout = findViewById<FrameLayout>(R.id.top_title_layout)
                titleLayout.visibility = View.GONE
                return
            }
            val showBackButton = config.showBackView
            val titleColor = config.titleColor ?: "#222222"
            val background = config.background ?: "#FFFFFF"
            val titleNull = TextUtils.isEmpty(this.pageTitle)
            val defaultTitleNull = TextUtils.isEmpty(config.defaultTitle)
            // TextUtils.isEmpty treats null and "" the same way. When both titles are empty the
            // bar is hidden, but the method still sets the text, colors and buttons on the hidden
            // views.
            if (titleNull && defaultTitleNull) {
                val titleLayout = findViewById<FrameLayout>(R.id.top_title_layout)
                titleLayout.visibility = View.GONE
            } else {
                val titleLayout = findViewById<FrameLayout>(R.id.top_title_layout)
                titleLayout.visibility = View.VISIBLE
                // 标题栏显示时，若有待显示的加载视图则显示出来
                if (loadingPending) {
                    // 重置标记
                    loadingPending = false
                    // loadingPending is cleared only here, so each reloadUrl shows the loading
                    // view at most once, and only while the bar is visible.
                    findViewById<ConstraintLayout>(R.id.cl_loading).visibility = View.VISIBLE
                }
            }

            // For example, title "" and defaultTitle "Ad" displays "Ad". A non-empty title always
            // wins.
            findViewById<TextView>(R.id.status_bar_title).text =
                if (TextUtils.isEmpty(pageTitle)) config.defaultTitle else pageTitle

            if (!config.showRefreshView) {
                findViewById<FrameLayout>(R.id.fl_refresh).apply {
                    visibility = View.GONE
                }
            } else {
                findViewById<FrameLayout>(R.id.fl_refresh).apply {
                    visibility = View.VISIBLE
                }
            }

            // Color.parseColor throws for a malformed string. runCatching keeps the current color
            // and lets the rest of the update continue.
            kotlin.runCatching {
                findViewById<TextView>(R.id.status_bar_title).setTextColor(Color.parseColor(titleColor))
            }
            kotlin.runCatching {
                findViewById<FrameLayout>(R.id.top_title_layout).setBackgroundColor(
                    Color.parseColor(background)
                )
            }

            if (showBackButton) {
                val iconColor = config.backColor ?: "#222222"
                // Both a null backColor and an empty backColor fall back to the same default
                // string.
                val iconColorStr = iconColor.takeIf { it.isNotEmpty() } ?: "#222222"
                findViewById<CountDownCloseImg>(R.id.icon_back).apply {
                    visibility = View.VISIBLE
                    // The countdown length and its visibility flag are taken straight from the
                    // config on every redraw.
                    this.startCountDown(config.countDown, config.showCountDown)
                    setTintColor(R.drawable.xz_voice_icon_arrow_left_2, iconColorStr)
                }
            } else {
                findViewById<CountDownCloseImg>(R.id.icon_back).apply {
                    visibility = View.GONE
                }

            }
        } catch (_: Throwable) {
        }
    }

    /**
     * Holds the page currently shown. reloadUrl replaces it.
     */
    var url: String? = null
    var logId: String? = null
    var mSingleAdDetailBean: BaseResponse<SingleAdDetailBean>? = null
    var titleTextShown = false
    var webConfig: WebConfigBean? = null
    /**
     * 0 means that closing finishes every activity on ActivityStack. Any other value finishes only
     * this page.
     */
    var closeType = 0
    /**
     * Gate for updateTitleBar. While it is false, the title bar keeps its layout state.
     */
    var rootLayoutReady = false
    /**
     * Set by reloadUrl and consumed by updateTitleBar when the title bar is shown.
     */
    var loadingPending = false
    /**
     * Copied from the "showRootLayout" extra. When true, onCreate marks the layout ready and shows
     * rootLayout right away.
     */
    var showRootLayout = false

    /**
     * 供页面通过 getOverPageData 读取的数据
     */
    var overPageData: String = ""
    var pageTitle: String = ""
    var defaultTitle: String = ""
    val jsPrefix = "javascript:"

    override fun createPresenter(): ActivityPresenter<ActivityView> {
        return ActivityPresenter<ActivityView>()
    }

    override fun getView(): ActivityView {
        return this
    }

    override fun getLayoutId(): Int {
        return R.layout.xzvoice_activity_web_location
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Portrait is forced on every version except Android 8.0 (API 26).
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        // Pushed onto ActivityStack so that finishAll also closes this page. onDestroy removes it
        // again.
        ActivityStack.activities.push(this)
        try {
            // Registration errors are swallowed, and onDestroy wraps the unregister call the same
            // way, so a failed registration does not crash either step.
            EventBus.getDefault().register(this)
            val intentFilter = IntentFilter()
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
            intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED)
            intentFilter.addDataScheme("package")
            registerReceiver(installReceiver, intentFilter)
        } catch (_: Throwable) {
        }

        // The back icon applies the same close rules as the page's closeCurrentUI.
        val view = findViewById<CountDownCloseImg>(R.id.icon_back)
        view.setOnClickListener {
            this@SpeechWebLocationActivity.closeActivity()
        }

        val transparent: Boolean = intent.getBooleanExtra("transparent", false)
        // A transparent WebView lets whatever sits behind it in the layout show through.
        if (transparent) {
            findViewById<LollipopFixedWebView>(R.id.web_view).setBackgroundColor(Color.TRANSPARENT)
        }

        // 设置WebView的属性和客户端
        val webView: WebView = findViewById(R.id.web_view)

        val webSettings = webView.settings

        // Configure the client to use when opening URLs
        webView.webViewClient = WebPageClient(this)
        webView.webChromeClient = WebChromeClientImpl(this)

        // This forces the keyboard to show onscreen each time the user touches the content.
        // This is the behaviour desired when displaying keyboard-less HTML forms.
        webView.requestFocusFromTouch()
        webView.settings.apply {
            webSettings.javaScriptEnabled = true
            // JavaScript is enabled before the bridge is added. Any page loaded in this WebView
            // can call the bridge as window.android.
            webView.addJavascriptInterface(JsBridge(), "android")
            setPluginState(WebSettings.PluginState.ON)

            mediaPlaybackRequiresUserGesture = true

            // Set default text zoom percentage to be 100%
            textZoom = 100
            // Zoom is allowed, and text zoom is pinned at 100 percent so that the system font
            // scale does not resize page text.
            setSupportZoom(true)
            builtInZoomControls = true

            useWideViewPort = true
            layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
            loadWithOverviewMode = true

            // Enable Database & Cache Storage API
            setDomStorageEnabled(true)
            val appCachePath: String = applicationContext.cacheDir.absolutePath
            allowFileAccess = true
            javaScriptCanOpenWindowsAutomatically = true
            // This overrides the true set above, so media may start playing without a user
            // gesture.
            mediaPlaybackRequiresUserGesture = false
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                // Mixed http content on https pages is blocked on versions above 5.0.
                mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            }
        }

        // Downloads triggered by links in the page go to LandingPageDownloadListener rather than
        // to the system.
        webView.setDownloadListener(LandingPageDownloadListener(this@SpeechWebLocationActivity))

        url = intent.getStringExtra("url")
        intent.getStringExtra("logoUrl")
        logId = intent.getStringExtra("logId")

        // Both casts yield null when the extra is missing.
        mSingleAdDetailBean = intent.getSerializableExtra("data") as BaseResponse<SingleAdDetailBean>?
        webConfig = intent.getSerializableExtra("WebConfig") as WebConfigBean?
        overPageData = intent.getStringExtra("overPageData")!!
        showRootLayout = intent.getBooleanExtra("showRootLayout", false)
        // rootLayoutReady is still false at this point, so this call returns at once. The call
        // after the flag is set is the one that applies the config.
        updateTitleBar()
        // The listener wraps the refresh button with an 800 ms throttle between clicks.
        findViewById<FrameLayout>(R.id.fl_refresh).setOnClickListener(
            ThrottledClickListener(
                findViewById(R.id.fl_refresh),
                800L,
                this
            ))

        webView.loadUrl(url)
        // When showRootLayout is false, the title bar is left undrawn and rootLayout keeps its
        // layout visibility. The "show_web_ui" event slides it in later.
        if (showRootLayout) {
            rootLayoutReady = true
            updateTitleBar()
            findViewById<RelativeLayout>(R.id.rootLayout).apply {
                visibility = View.VISIBLE
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            EventBus.getDefault().unregister(this)
            unregisterReceiver(installReceiver)
        } catch (_: Throwable) {
        }
        // Removed from ActivityStack even when finishAll did not close it, so the stack never
        // keeps a destroyed page.
        ActivityStack.activities.remove(this)
        if (!isFinishing) finish()
        // Stops any animation still running on rootLayout, such as the slide-in from
        // "show_web_ui".
        findViewById<RelativeLayout>(R.id.rootLayout).clearAnimation()
    }

    /**
     * A shared receiver instance, registered in onCreate with this page's filter and unregistered
     * in onDestroy.
     */
    val installReceiver = MyInstalledReceiver.getInstance()
    /**
     * Keyed by app name. This matches the "filename" value that the download events carry.
     */
    val downloadTasks = hashMapOf<String, DownloadTaskInfo>()
    /**
     * Built on first use. It makes one full turn every 800 ms about the view's center, at a linear
     * speed, and repeats forever.
     */
    val loadingAnimation: Animation by lazy {
        // 初始化转圈动画
        return@lazy RotateAnimation(
            0f,
            360f,
            Animation.RELATIVE_TO_SELF,
            0.5f,
            Animation.RELATIVE_TO_SELF,
            0.5f
        ).apply {
            interpolator = LinearInterpolator()
            duration = 800
            repeatCount = Animation.INFINITE
            fillAfter = true
        }
    }

    /**
     * POSTING mode runs this handler on whichever thread posted the event, with no switch to the
     * main thread.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    fun onEvent(event: Speech_EventBusEntity) {
        when (event.msg) {
            "show_web_ui" -> {
                val animation = AnimationUtils.loadAnimation(this, R.anim.xz_voice_slide_in_right)
                animation.setAnimationListener(ShowAnimationListener(this))
                animation.setStartOffset(10)
                findViewById<RelativeLayout>(R.id.rootLayout).startAnimation(animation)
            }

            "download_finish" -> {
                // With an unknown name, the package falls back to "" and the log id to 0, but the
                // page is still told the download finished.
                val appName = event.data.getString("filename")

                if (appName != null) {
                    val appDetail = downloadTasks[appName]
                    val packageName = appDetail?.appPackageName ?: ""
                    // Progress is reported as "100" with the finished flag set to true, which sets
                    // it apart from the progress events below.
                    val webDownloadInfoBean = WebDownloadInfoBean(appName, packageName, "100", true)

                    val json = GsonUtils.gsonToString(webDownloadInfoBean)

                    findViewById<LollipopFixedWebView>(R.id.web_view).evaluateJavascript(
                        "javascript:download_result($json)",
                        null
                    )

                    val logId = downloadTasks[appName]?.logId ?: 0
                    val adInstallBean =
                        AdInstallBean(
                            logId,
                            webDownloadInfoBean.appPackageName
                        )

                    // Stores the pairing of log id and package with AdInstallManager once the file
                    // is downloaded.
                    AdInstallManager.addInstallRecord(adInstallBean)
                }
            }

            "upload_progress" -> {
                // The current percentage is sent as a string, with the finished flag set to false.
                // For example, 42 is sent as "42".
                val progress = event.data.getInt("progress")
                val appName = event.data.getString("filename")
                if (appName != null) {
                    val gson = Gson()
                    val appDetail = downloadTasks[appName]
                    val packageName = appDetail?.appPackageName ?: ""
                    val jsonData = gson.toJson(
                        WebDownloadInfoBean(
                            appName,
                            packageName,
                            progress.toString(),
                            false
                        )
                    )

                    AppUtils.log("json数据是$jsonData")

                    findViewById<LollipopFixedWebView>(R.id.web_view).evaluateJavascript(
                        "javascript:download_result(${jsonData})",
                        null
                    )
                }
            }


            "start_download_app" -> {
                // This only notifies the page. No task is recorded here.
                findViewById<LollipopFixedWebView>(R.id.web_view).evaluateJavascript(
                    "javascript:androidStartDownLoad()",
                    null
                )
            }

            "package_added" -> {
                AppUtils.log("收到安装信息")
                // Appends the package to a comma-separated stored list. Starting from "", adding
                // "a" stores ",a", and then adding "b" stores ",a,b". The leading comma and any
                // duplicates are kept.
                event.data.getString("add_package")?.let {
                    val uploadedPackages =
                        "${AppUtils.get("has_upload_package", "")}" +
                                ","
                    AppUtils.put(
                        "has_upload_package",
                        uploadedPackages + it
                    )
                    // Posted to the WebView's queue so that InstallResultRunnable runs on the UI
                    // thread, whatever thread delivered the event.
                    findViewById<LollipopFixedWebView>(R.id.web_view).post(
                        InstallResultRunnable(
                            this@SpeechWebLocationActivity,
                            "install_result",
                            it
                        )
                    )

                    // 上报一次安装成功
                    mSingleAdDetailBean?.run {
                        // Each id string is converted with toInt. A non-numeric value throws out
                        // of onEvent before the report is sent.
                        val appDownloadSuccessInfo = AppDownloadSuccessInfo(
                            data.pageId.toInt(),
                            data.adId.toInt(),
                            data.logId.toInt(),
                            data.titleId.toInt(),
                            data.sloganId.toInt(),
                            it
                        )

                        AdInstallManager.reportDownloadSuccess(appDownloadSuccessInfo)
                    }
                }
            }


        }
    }

    /**
     * WebView 返回键
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // 返回键交给页面的 androidBack 处理
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key is always consumed. The page's androidBack function decides what
            // happens, so the native side never closes on back by itself.
            findViewById<LollipopFixedWebView>(R.id.web_view).evaluateJavascript(
                "javascript:androidBack()",
                null
            )
            return true
        }

        // Keys other than back keep the default Activity handling.
        return super.onKeyDown(keyCode, event)
    }
}
