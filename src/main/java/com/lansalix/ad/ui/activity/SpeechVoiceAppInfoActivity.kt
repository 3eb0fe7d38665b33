/*
 * Shows a download-confirmation page for an advertised app: icon, name, version, developer,
 * privacy and permission links, and a progress bar that also acts as the download button. onCreate
 * reads the ad detail from the intent into fields, wires debounced click handlers, sends a
 * page-view report and, if a delay is configured, hides the close button behind a countdown. When
 * the show type is "sdk", a download runs here through DownloadManager and is recorded in a map
 * keyed by app name. Otherwise the download is handed off as an EventBus "start_download_app"
 * event and this page finishes. Progress, completion and install events arrive through onEvent,
 * which updates the bar, notifies the web view and install manager, and reports installs; the back
 * key is swallowed, so leaving depends on the close button or a download action.
 */
package com.lansalix.ad.ui.activity

import android.graphics.Color
import android.graphics.Paint
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Checkable
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import androidx.constraintlayout.widget.ConstraintLayout
import com.lansalix.ad.R
import com.lansalix.ad.bean.AdInstallBean
import com.lansalix.ad.bean.WebDownloadInfoBean
import com.lansalix.ad.bean.eventbus.Speech_EventBusEntity
import com.lansalix.ad.bean.request.AppDownloadSuccessInfo
import com.lansalix.ad.bean.request.ReportInfo
import com.lansalix.ad.bean.response.BaseResponse
import com.lansalix.ad.bean.response.SingleAdDetailBean
import com.lansalix.ad.entrance.SpeechVoice
import com.lansalix.ad.receiver.MyInstalledReceiver
import com.lansalix.ad.replacelib.ofs.ActivityPresenter
import com.lansalix.ad.replacelib.ofs.ActivityStack
import com.lansalix.ad.replacelib.ofs.ActivityView
import com.lansalix.ad.replacelib.ofs.AdInstallManager
import com.lansalix.ad.replacelib.ofs.ApiConfig
import com.lansalix.ad.replacelib.ofs.AppInfoPresenter
import com.lansalix.ad.replacelib.ofs.AppUtils
import com.lansalix.ad.replacelib.ofs.BaseMvpActivity
import com.lansalix.ad.replacelib.ofs.CloseCountDownTimer
import com.lansalix.ad.replacelib.ofs.DownloadManager
import com.lansalix.ad.replacelib.ofs.DownloadTaskInfo
import com.lansalix.ad.replacelib.ofs.GsonUtils
import com.lansalix.ad.replacelib.ofs.HandAnimHelper
import com.lansalix.ad.replacelib.ofs.ReportCallback
import com.lansalix.ad.ui.custom.LollipopFixedWebView
import com.lansalix.ad.ui.custom.XzVoiceRoundImageView
import com.google.gson.JsonObject
import java.io.File
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Acts as its own MVP view, and registers itself with EventBus and an install receiver for as long
 * as it lives, from onCreate until onDestroy.
 */
class SpeechVoiceAppInfoActivity : BaseMvpActivity<ActivityView, ActivityPresenter<ActivityView>>() {

    companion object {
        /**
         * The extra is stored under the key "data", the same key onCreate reads back with
         * getSerializableExtra.
         */
        fun start(context: Context, data: BaseResponse<SingleAdDetailBean>?) {
            val intent = Intent(context, SpeechVoiceAppInfoActivity::class.java)
            intent.putExtra("data", data)
            context.startActivity(intent)
        }
    }

    override fun createPresenter(): ActivityPresenter<ActivityView> {
        return AppInfoPresenter()

    }

    override fun asView(): ActivityView? {
        return this
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_speech_voice_app_info

    }

    /**
     * Filled once in onCreate from the intent extra; it stays null when the extra is absent, and
     * the null-safe reads below then fall back to the defaults of the fields that follow.
     */
    var adDetail: SingleAdDetailBean? = null

    var logId = 0

    /**
     * Gates the close button's handler; it is set true in onCreate only when no close delay is
     * configured.
     */
    var canClose: Boolean = false


    /**
     * Created at most once, in onCreate, and both cancelled and cleared in onDestroy.
     */
    var closeTimer: CountDownTimer? = null

    var showDownloadButtonStyle: Boolean = false

    var delaySeconds: Int = 0


    /**
     * download task map.
     */
    private val mDownloadMap: HashMap<String, DownloadTaskInfo> by lazy { HashMap<String, DownloadTaskInfo>() }

    /**
     * 手部滑动动画
     */
    val handAnimHelper: HandAnimHelper by lazy { HandAnimHelper() }
    /**
     * Registered in onCreate and unregistered in onDestroy, each inside the same try block as the
     * EventBus call.
     */
    val installReceiver = MyInstalledReceiver.create()
    /**
     * These start as empty strings and "0" and keep those values when the intent carries no ad
     * data; startDownload and the reports then use them as they are.
     */
    var appName = ""
    private var packageName = ""
    var downloadUrl = ""
    var adId = "0"

    /**
     * 展示类型为 sdk 时, 点击下载直接在本页下载
     */
    fun isSdkShowType(): Boolean {
        return adDetail?.data?.advertAppInfo?.adAppInfoShowType ?: "" == "sdk"
    }

    /**
     * Its two branches differ: "sdk" downloads stay on this page and update the bar, while any
     * other show type finishes the page. Both branches go on to send the confirm_download_click
     * report.
     */
    fun startDownload() {
        if (isSdkShowType()) {
            val clickName = appName
            val clickPkg = packageName
            val clickUrl = downloadUrl
            // Snapshots the current fields into locals, so the apply block below can assign them
            // without its receiver's own properties shadowing the names.
            val logId = logId

            val taskInfo = DownloadTaskInfo().apply {
                this.status = 0
                this.appName = clickName
                this.packageName = clickPkg
                this.downloadUrl = clickUrl
                this.logId = logId
            }

            // Keyed by app name; a second download with the same name replaces the earlier entry.
            // download_finish later looks up entries by the event's filename, so a filename that
            // differs from this key yields an empty package and a logId of 0.
            mDownloadMap[clickName] = taskInfo
            DownloadManager.enqueue(this, taskInfo, false)
            // Bar state after enqueueing: no APK at downloadPath/appName.apk and the app not
            // installed sets 0 and "0%". An existing APK or an installed app leaves the bar at
            // 100.
            if (!File("${SpeechVoice.downloadPath}${File.separator}${appName}.apk").exists()) {
                if (packageManager.getLaunchIntentForPackage(packageName) == null) {
                    findViewById<ProgressBar>(R.id.pr_download).progress = 0
                    findViewById<TextView>(R.id.tv_progress).text = "0%"
                } else {
                    findViewById<ProgressBar>(R.id.pr_download).progress = 100
                }
            } else {
                findViewById<ProgressBar>(R.id.pr_download).progress = 100
            }
        } else {
            val bundle = Bundle()
            val eventBusEntity = Speech_EventBusEntity("start_download_app", bundle)
            // With ThreadMode.POSTING, the post is delivered on this thread to every subscriber,
            // including this activity's own onEvent when registration succeeded. That handler
            // takes the non-sdk branch and calls finish too.
            EventBus.getDefault().post(eventBusEntity)
            this.finish()
        }

        // Runs after either branch, so the report is sent even after finish() has been called on
        // the non-sdk path.
        var jObject = JsonObject()
        jObject.addProperty("adId", adId)
        var params = jObject.toString()
        // Reports only when a global current ad exists and its data casts to SingleAdDetailBean.
        // The payload takes adId and sloganId from that global bean, while params carries this
        // page's adId.
        SpeechVoice.mCurrentAdDetailBean?.let {
            (it.data as SingleAdDetailBean?)?.let { data ->
                //埋点 confirm_download_click
                val trackId = AppUtils.getSp("speech_track_id", "") as String
                // The timestamp is whole seconds: System.currentTimeMillis() / 1000 truncates, so
                // 12345 ms becomes "12".
                val reportData = ReportInfo(
                    trackId,
                    "confirm_download_click",
                    "1",
                    "3.0.0.0",
                    data.adId,
                    data.sloganId,
                    (System.currentTimeMillis() / 1000).toString(),
                    params
                )

                val url = ApiConfig.reportUrl
                AppUtils.post(url, GsonUtils.toJson(reportData), ReportCallback())
            }

        }
    }

    val rootAnimation: Animation by lazy {
        AnimationUtils.loadAnimation(this@SpeechVoiceAppInfoActivity, R.anim.xz_voice_bottom_in)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //沉浸式状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Clearing the translucent flag and adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets the
            // window paint statusBarColor; #b3000000 is ARGB black at alpha 0xb3, that is 179 of
            // 255.
            val window = this.window
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

            window.statusBarColor = Color.parseColor("#b3000000")
        }
        // Portrait is forced on every SDK level except exactly API 26, where the requested
        // orientation is left alone.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        // The first access to the lazy rootAnimation loads the bottom-in animation here; onDestroy
        // clears it from the same root view.
        findViewById<ConstraintLayout>(R.id.rootLayout).startAnimation(rootAnimation)

        // Every later read of ad fields goes through adDetail, so a missing or null extra leaves
        // all fields at their declared defaults.
        adDetail = intent.getSerializableExtra("data") as SingleAdDetailBean?

        adDetail?.let {
            it.data?.let { data ->
                appName = data.adName
                packageName = data.packageName
                downloadUrl = data.downloadUrl
                logId = data.logId.toInt()
                adId = data.adId
                showDownloadButtonStyle = data.advertAppInfo.showDownloadButtonStyle
            }
        }


        // Both registrations share one try block. If EventBus.register throws, the receiver is
        // never registered, and any failure is swallowed silently.
        try {
            EventBus.getDefault().register(this)
            val intentFilter = IntentFilter()
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
            intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED)
            // The filter matches package-added broadcasts whose data uses the "package" scheme.
            intentFilter.addDataScheme("package")
            registerReceiver(installReceiver, intentFilter)
        } catch (_: Throwable) {

        }
        // 800ms 内的重复点击不处理
        val ivClose = findViewById<ImageView>(R.id.iv_close)
        ivClose.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // Debounce per view: with the last accepted click at 1000 ms, a click at 1500 (gap
            // 500) is ignored, and a click at 1900 (gap 900 > 800) is accepted and becomes the new
            // reference time.
            if (currentTimeMillis - AppUtils.getLastClickTime(ivClose) > 800L || ivClose is Checkable) {
                AppUtils.setLastClickTime(ivClose, currentTimeMillis)
                // While canClose is false, the click still updates the debounce time but does
                // nothing else.
                if (canClose) {
                    var jObject = JsonObject()
                    jObject.addProperty("adId", adId)
                    var params = jObject.toString()
                    SpeechVoice.mCurrentAdDetailBean?.let {
                        (it.data as SingleAdDetailBean?)?.let { data ->
                            //埋点 confirm_quit_click
                            val trackId = AppUtils.getSp("speech_track_id", "") as String
                            val reportData = ReportInfo(
                                trackId,
                                "confirm_quit_click",
                                "1",
                                "3.0.0.0",
                                data.adId,
                                data.sloganId,
                                (System.currentTimeMillis() / 1000).toString(),
                                params
                            )

                            val url = ApiConfig.reportUrl
                            AppUtils.post(url, GsonUtils.toJson(reportData), ReportCallback())
                        }

                    }
                    // For the "sdk" show type, every activity in ActivityStack is finished, not
                    // just this page.
                    if (isSdkShowType()) {
                        ActivityStack.finishAll()
                    } else {
                        this@SpeechVoiceAppInfoActivity.finish()
                    }
                }
            }
        }
        val tvAppPrivacy = findViewById<TextView>(R.id.tv_app_privacy)
        tvAppPrivacy.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - AppUtils.getLastClickTime(tvAppPrivacy) > 800L || tvAppPrivacy is Checkable) {
                AppUtils.setLastClickTime(tvAppPrivacy, currentTimeMillis)

                var jObject = JsonObject()
                jObject.addProperty("adId", adId)
                var params = jObject.toString()
                SpeechVoice.mCurrentAdDetailBean?.let {
                    (it.data as SingleAdDetailBean?)?.let { data ->
                        //埋点 appprivacy_click
                        val trackId = AppUtils.getSp("speech_track_id", "") as String
                        val reportData = ReportInfo(
                            trackId,
                            "appprivacy_click",
                            "1",
                            "3.0.0.0",
                            data.adId,
                            data.sloganId,
                            (System.currentTimeMillis() / 1000).toString(),
                            params
                        )

                        val url = ApiConfig.reportUrl
                        AppUtils.post(url, GsonUtils.toJson(reportData), ReportCallback())
                    }
                }

                var text = ""
                // An empty string is passed to the web-view activity when there is no ad data or
                // no privacy agreement.
                adDetail?.let {
                    it.data?.let { data ->
                        text = data.advertAppInfo?.privacyAgreement ?: ""
                    }
                }
                SpeechWebViewActivity.launch(
                    this@SpeechVoiceAppInfoActivity,
                    text,
                    false
                )
            }
        }

        val prDownload = findViewById<ProgressBar>(R.id.pr_download)
        prDownload.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - AppUtils.getLastClickTime(prDownload) > 800L || prDownload is Checkable) {
                AppUtils.setLastClickTime(prDownload, currentTimeMillis)
                // The first tap on the bar stops the hand-hint animation and hides its view before
                // the download starts, so the hint never reappears on this page.
                handAnimHelper.stopped = true
                findViewById<ImageView>(R.id.iv_hand_anim).visibility = View.INVISIBLE
                startDownload()
            }
        }

        val tvAppPermission = findViewById<TextView>(R.id.tv_app_permission)
        tvAppPermission.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - AppUtils.getLastClickTime(tvAppPermission) > 800L || tvAppPermission is Checkable) {
                AppUtils.setLastClickTime(tvAppPermission, currentTimeMillis)
                var jObject = JsonObject()
                jObject.addProperty("adId", adId)
                var params = jObject.toString()
                SpeechVoice.mCurrentAdDetailBean?.let {
                    (it.data as SingleAdDetailBean?)?.let { data ->
                        //埋点 appauth_click
                        val trackId = AppUtils.getSp("speech_track_id", "") as String
                        val reportData = ReportInfo(
                            trackId,
                            "appauth_click",
                            "1",
                            "3.0.0.0",
                            data.adId,
                            data.sloganId,
                            (System.currentTimeMillis() / 1000).toString(),
                            params
                        )

                        val url = ApiConfig.reportUrl
                        AppUtils.post(url, GsonUtils.toJson(reportData), ReportCallback())
                    }

                }
                // Passes adDetail (possibly null) and false to the permission page; this page
                // stays open underneath.
                SpeechVoiceAppPermissionActivity.start(
                    this@SpeechVoiceAppInfoActivity,
                    adDetail,
                    false
                )
            }
        }

        // 埋点 downloadconfirm_page_view
        var jObject = JsonObject()
        jObject.addProperty("adId", adId)
        var params = jObject.toString()
        SpeechVoice.mCurrentAdDetailBean?.let {
            (it.data as SingleAdDetailBean?)?.let { data ->
                val trackId = AppUtils.getSp("speech_track_id", "") as String
                val reportData = ReportInfo(
                    trackId,
                    "downloadconfirm_page_view",
                    "1",
                    "3.0.0.0",
                    data.adId,
                    data.sloganId,
                    (System.currentTimeMillis() / 1000).toString(),
                    params
                )

                val url = ApiConfig.reportUrl
                AppUtils.post(url, GsonUtils.toJson(reportData), ReportCallback())
            }

        }

        // The hand hint is shown and animated only when the ad asks for the download-button style.
        if (showDownloadButtonStyle) {
            findViewById<ImageView>(R.id.iv_hand_anim).visibility = View.VISIBLE
            handAnimHelper.start(findViewById<ImageView>(R.id.iv_hand_anim))
        }

        // The bar starts full, at 100 of 100, so it looks like a filled button until startDownload
        // or upload_progress lowers it.
        findViewById<ProgressBar>(R.id.pr_download).max = 100
        findViewById<ProgressBar>(R.id.pr_download).progress = 100
        findViewById<TextView>(R.id.tv_app_permission).paint.flags = Paint.UNDERLINE_TEXT_FLAG //下划线
        findViewById<TextView>(R.id.tv_app_permission).paint.isAntiAlias = true //抗锯齿
        findViewById<TextView>(R.id.tv_app_privacy).paint.flags = Paint.UNDERLINE_TEXT_FLAG //下划线
        findViewById<TextView>(R.id.tv_app_privacy).paint.isAntiAlias = true //抗锯齿

        adDetail?.let {
            val data = it.data as SingleAdDetailBean?
            data?.let { dataBean ->
                try {
                    // Any exception in this block is swallowed, and fields assigned before the
                    // throw keep their values. If reading delaySecondClose itself fails,
                    // delaySeconds stays 0 and the close button is shown right away.
                    delaySeconds = dataBean.advertAppInfo?.delaySecondClose ?: 0

                    AppUtils.loadImage(
                        this@SpeechVoiceAppInfoActivity,
                        dataBean.iconUrl,
                        findViewById<XzVoiceRoundImageView>(R.id.iv_icon)
                    )
                    findViewById<TextView>(R.id.tv_app_name).text = dataBean.adName

                    val launchIntent = packageManager.getLaunchIntentForPackage(packageName)

                    // "安装" is shown only when the APK file already exists and the package has no
                    // launch intent; an installed app or a missing file shows the ad's own button
                    // text.
                    if (File("${SpeechVoice.downloadPath}${File.separator}${appName}.apk").exists() && launchIntent == null) {
                        findViewById<TextView>(R.id.tv_progress).text = "安装"
                    } else {
                        findViewById<TextView>(R.id.tv_progress).text = dataBean.advertAppInfo.downloadButtonText
                    }

                    findViewById<TextView>(R.id.tv_app_version).text =
                        "版本号:V${dataBean.advertAppInfo?.appVersion ?: ""}"
                    findViewById<TextView>(R.id.tv_app_developer).text =
                        "开发者:${dataBean.advertAppInfo?.developer ?: ""}"
                } catch (_: Throwable) {

                }

            }
        }

        // init close timer if needed
        if (delaySeconds > 0) {
            // Within this class, canClose becomes true only in the else branch. In this branch the
            // timer is given this activity, a total of delaySeconds * 1000 ms (5 s becomes 5000
            // ms) and a 1000 ms tick.
            findViewById<ImageView>(R.id.iv_close).visibility = View.INVISIBLE
            canClose = false
            // The null check keeps a second timer from starting if this code runs again while one
            // exists.
            if (closeTimer == null) {
                closeTimer = CloseCountDownTimer(this, delaySeconds * 1000L, 1000L).start()
            }
        } else {
            findViewById<ImageView>(R.id.iv_close).visibility = View.VISIBLE
            canClose = true
        }

    }

    /**
     * Returns the live backing map, not a copy, so callers see and can change the same entries as
     * startDownload.
     */
    fun getDownloadMap(): java.util.HashMap<String, DownloadTaskInfo> {
        return mDownloadMap
    }

    override fun onDestroy() {
        super.onDestroy()


        try {
            // Calls the timer's finishing callback directly and then cancels it, so the countdown
            // does not fire again after the page is gone.
            closeTimer?.onFinish()
            closeTimer?.cancel()
            closeTimer = null

            // This mirrors onCreate's order: a throw from EventBus.unregister skips
            // unregisterReceiver, and the throw is swallowed.
            EventBus.getDefault().unregister(this)
            unregisterReceiver(installReceiver)
        } catch (_: Throwable) {

        }
        findViewById<ConstraintLayout>(R.id.rootLayout).clearAnimation()
    }

    /**
     * POSTING runs this handler on whichever thread posted the event, and it updates views
     * directly from that thread.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    fun onEvent(eventBusEntity: Speech_EventBusEntity) {
        when (eventBusEntity.msg) {
            "upload_progress" -> {
                val data = eventBusEntity.data
                // Bundle.getInt returns 0 for a missing key; a progress of 42 gives "42%" and a
                // bar at 42 of the max of 100.
                var progress = data.getInt("progress")
                findViewById<TextView>(R.id.tv_progress).text = "$progress%"
                findViewById<ProgressBar>(R.id.pr_download).progress = progress
            }
            "download_finish" -> {
                findViewById<ProgressBar>(R.id.pr_download).progress = 100
                findViewById<TextView>(R.id.tv_progress).text = "安装"

                val data = eventBusEntity.data
                val filename = data.getString("filename")
                // Completion is forwarded only when the event carries a filename. The web page's
                // download_result receives a JSON object with progress "100" and a true flag, and
                // the install manager gets the logId stored for that filename, or 0 if none is
                // stored.
                filename?.let {
                    val webDownloadResultInfoBean = WebDownloadInfoBean(
                        filename,
                        getDownloadMap()[filename]?.packageName ?: "",
                        "100",
                        true
                    )
                    var json = GsonUtils.toJson(webDownloadResultInfoBean)
                    val webView: LollipopFixedWebView =
                        findViewById<LollipopFixedWebView>(R.id.web_view)
                    webView.evaluateJavascript("javascript:download_result($json)", null)

                    // 通知安装
                    AdInstallManager.notifyInstall(
                        AdInstallBean(
                            getDownloadMap()[filename]?.logId ?: 0,
                            webDownloadResultInfoBean.appPackageName
                        )
                    )
                }
            }
            "start_download_app" -> {
                // 不是sdk 类型点击下载按钮， 直接过效果页即可
                if (!isSdkShowType()) {
                    finish()
                } else {
                    startDownload()
                }
            }
            "package_added" -> {
                AppUtils.showToast("收到安装信息")
                // Restores the ad's normal button text in place of the install label once any
                // package-added event arrives.
                findViewById<TextView>(R.id.tv_progress).text = adDetail?.data?.advertAppInfo?.downloadButtonText
                val data = eventBusEntity.data
                val addedPackage = data.getString("add_package")
                addedPackage?.let {
                    var hasUploadPackage = AppUtils.getSp("has_upload_package", "")
                    // Appends to a comma-joined list: starting from "", adding com.a stores
                    // ",com.a", then adding com.b stores ",com.a,com.b". Duplicates are appended
                    // again.
                    AppUtils.putSp("has_upload_package", "$hasUploadPackage,$it")
                    // Ids are converted with toInt before reporting, and the installed package
                    // name taken from the event is sent as the last field.
                    adDetail?.let { detailResp ->
                        AdInstallManager.reportSuccess(
                            AppDownloadSuccessInfo(
                                detailResp.data.pageId.toInt(),
                                detailResp.data.adId.toInt(),
                                detailResp.data.logId.toInt(),
                                detailResp.data.titleId.toInt(),
                                detailResp.data.sloganId.toInt(),
                                it
                            )
                        )
                    }

                }
            }
        }
    }

    /**
     * Returning true for BACK consumes the key, so the hardware back button never closes this
     * page; other keys keep their default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return when (keyCode) {
            // 屏蔽物理返回键
            KeyEvent.KEYCODE_BACK -> true
            else -> super.onKeyDown(keyCode, event)
        }
    }
}
