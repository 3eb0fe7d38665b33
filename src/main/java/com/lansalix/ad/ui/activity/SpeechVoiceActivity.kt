/*
 * Runs an ad page on which the user reads the ad's slogan aloud, or in help-read mode has it read
 * for them, and reports the outcome. handleIntent reads the ad bean from the intent, resets state,
 * wires the poster pager, receivers, EventBus and voice engine, then calls setupVoice, which fills
 * the views and starts help-read or an intro animation whose listener plays audio. Results return
 * through showMatchResult and handleError, which drive tips, guides, reports and the reading
 * animation. A timer task syncs countdown, progress and poster pages with the introduction
 * timeline while it plays, and onDestroy releases what the flow set up.
 */
package com.lansalix.ad.ui.activity

import android.Manifest
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Rect
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.provider.Settings
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ImageSpan
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.BounceInterpolator
import android.view.animation.CycleInterpolator
import android.view.animation.LinearInterpolator
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.gson.JsonObject
import com.lansalix.ad.R
import com.lansalix.ad.bean.AdAppIntroduceInfoList
import com.lansalix.ad.bean.PageConfig
import com.lansalix.ad.bean.eventbus.Speech_EventBusEntity
import com.lansalix.ad.bean.request.AppDownloadSuccessInfo
import com.lansalix.ad.bean.request.AudioPermissionStatus
import com.lansalix.ad.bean.request.ReportInfo
import com.lansalix.ad.bean.response.MatchContentResultBean
import com.lansalix.ad.bean.response.RetryInstallResponseBean
import com.lansalix.ad.bean.response.SingleAdDetailBean
import com.lansalix.ad.entrance.SpeechVoice
import com.lansalix.ad.receiver.MyInstalledReceiver
import com.lansalix.ad.replacelib.ofs.ActivityPresenter
import com.lansalix.ad.replacelib.ofs.ActivityView
import com.lansalix.ad.replacelib.ofs.AdInstallManager
import com.lansalix.ad.replacelib.ofs.AppUtils
import com.lansalix.ad.replacelib.ofs.AsrListenerAdapter
import com.lansalix.ad.replacelib.ofs.AudioPlayer
import com.lansalix.ad.replacelib.ofs.AudioRecorder
import com.lansalix.ad.replacelib.ofs.AuthDialog
import com.lansalix.ad.replacelib.ofs.BaiduRecognizer
import com.lansalix.ad.replacelib.ofs.BaseMvpActivity
import com.lansalix.ad.replacelib.ofs.EngineResultListener
import com.lansalix.ad.replacelib.ofs.GetConfigCallback
import com.lansalix.ad.replacelib.ofs.GsonUtils
import com.lansalix.ad.replacelib.ofs.GuideAnimHelper
import com.lansalix.ad.replacelib.ofs.HelpReadAnimEndListener
import com.lansalix.ad.replacelib.ofs.HelpReadAnimUpdateListener
import com.lansalix.ad.replacelib.ofs.HelpReadBeginAudioCallback
import com.lansalix.ad.replacelib.ofs.HelpReadController
import com.lansalix.ad.replacelib.ofs.HelpReadVoiceListener
import com.lansalix.ad.replacelib.ofs.HelpReadVolumeReceiver
import com.lansalix.ad.replacelib.ofs.HideGuideListener
import com.lansalix.ad.replacelib.ofs.IntroAnimController
import com.lansalix.ad.replacelib.ofs.IntroAnimListener
import com.lansalix.ad.replacelib.ofs.IntroBounceListener
import com.lansalix.ad.replacelib.ofs.IntroCompleteListener
import com.lansalix.ad.replacelib.ofs.MediaPlayerHelper
import com.lansalix.ad.replacelib.ofs.PermissionCallback
import com.lansalix.ad.replacelib.ofs.PosterAdapter
import com.lansalix.ad.replacelib.ofs.ReadingCallback
import com.lansalix.ad.replacelib.ofs.RecognizerUtils
import com.lansalix.ad.replacelib.ofs.RecorderAsrBridge
import com.lansalix.ad.replacelib.ofs.RecorderCallback
import com.lansalix.ad.replacelib.ofs.ReportCallback
import com.lansalix.ad.replacelib.ofs.ReadSuccessCallback
import com.lansalix.ad.replacelib.ofs.RetryInstallCallback
import com.lansalix.ad.replacelib.ofs.Urls
import com.lansalix.ad.replacelib.ofs.ViewPagerHelper
import com.lansalix.ad.replacelib.ofs.VoiceManager
import com.lansalix.ad.replacelib.ofs.VoiceRecordListener
import com.lansalix.ad.replacelib.ofs.VoiceResultView
import com.lansalix.ad.ui.custom.CircularProgressView
import com.lansalix.ad.ui.custom.CountDownCloseImg
import com.lansalix.ad.ui.custom.CustomVoiceImage
import com.lansalix.ad.ui.custom.HelpReadAnimTv
import com.lansalix.ad.ui.custom.XfermodeTextView
import com.lansalix.ad.ui.custom.XzVoiceRoundImageView
import com.lansalix.ad.utils.TimerTaskManager
import http.HttpManager
import java.io.Serializable
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Acts both as the MVP view returned by asView and as the VoiceResultView that voiceManager
 * reports back to. Nearly all state sits in mutable fields that handleIntent rewrites on every
 * incoming intent. A new intent delivered through onNewIntent therefore reuses this instance and
 * its lazily built helpers with fresh ad data.
 */
class SpeechVoiceActivity : BaseMvpActivity<ActivityView, ActivityPresenter<ActivityView>>(), VoiceResultView {

    companion object {
        /**
         * Extra keys shared by start, handleIntent and openAppInfoOrDetail. PARAM_DATA carries the
         * Serializable ad bean, read back with getSerializableExtra. PARAM_MODE carries the
         * display mode, where 1 selects help-read.
         */
        private const val PARAM_DATA = "data"
        private const val PARAM_MODE = "model"
        /**
         * Builds the launching intent. A null bean travels as a null extra, so handleIntent ends
         * up with adDetail null and setupVoice skips every ad-dependent step. Any model other than
         * 1 runs the normal read-aloud flow.
         */
        fun start(context: Context, adResponse: SingleAdDetailBean?, model: Int) {
            val intent = Intent(context, SpeechVoiceActivity::class.java)
            intent.putExtra(PARAM_DATA, adResponse)
            intent.putExtra(PARAM_MODE, model)
            context.startActivity(intent)
        }
    }

    var isFirstShow = true
    /**
     * Built once and reused by every shake in updateAdTipByType. It slides 10 px right and back,
     * and CycleInterpolator(3f) repeats that swing three times inside the 500 ms duration.
     */
    val shakeAnimation: Animation by lazy {
        TranslateAnimation(0f, 10f, 0f, 0f).apply {
            interpolator = CycleInterpolator(3f)
            duration = 500
        }
    }
    /**
     * Audio URL taken from the last successful match result in showMatchResult.
     */
    var mAudioUrl = ""
    /**
     * Ad bean from the latest intent. When the extra is missing it is null, and the ad-dependent
     * setup, reports and tips fall back to skipping or to empty texts.
     */
    var adDetail: SingleAdDetailBean? = null
    /**
     * Read by showGuide, onShowFinished and handleErrorType. While it is null, showGuide returns
     * before showing anything and handleErrorType uses a two-second hold time.
     */
    var mPageConfig: PageConfig? = null
    /**
     * Set when openWebPage is called while the activity is paused on Android 10 or later. onResume
     * then opens the page itself and finishes, and openAppInfoOrDetail skips its slide-out while
     * the flag is set.
     */
    var shouldFinish = false
    var paused = false
    /**
     * At most one guide countdown exists. startGuideCountDown cancels the previous timer before
     * replacing it, and onDestroy cancels the last one.
     */
    var countDownTimer: CountDownTimer? = null
    /**
     * Epoch milliseconds that handleErrorType subtracts from the current time to tell a press that
     * was too short from silence.
     */
    var startTime = 0L
    val voiceHelper by lazy { GuideAnimHelper() }
    /**
     * Single player shared by the introduction audio, the ad audio and the timer task's position
     * reads. onDestroy resets and releases it, so it cannot be used afterwards.
     */
    val mediaPlayer by lazy { MediaPlayer() }
    val voiceManager by lazy { VoiceManager() }
    /**
     * Set when setupVoice builds the intro animation. onPlayAdAudio reads its ready flag to decide
     * whether an audio completion advances the intro.
     */
    var mIntroController: IntroAnimController? = null
    /**弹框类型，2 为海报模式*/
    var adDisplayType = 0
    /**1 为帮读模式*/
    var model: Int = 0
    /**
     * Checked before adDetail when a package_added event arrives. An install that matches the
     * retry-install package is therefore reported with the retry response's ids.
     */
    var retryInstallResponse: RetryInstallResponseBean? = null
    /**音量广播监听*/
    var helpReadVolumeReceiver: HelpReadVolumeReceiver? = null
    /**
     * Registered in handleIntent for connectivity and package-added broadcasts, and unregistered
     * in onDestroy.
     */
    val installReceiver: MyInstalledReceiver = MyInstalledReceiver.getInstance()
    /**
     * Copied from the page config in onShowFinished once the intro has finished showing.
     */
    var showNewUserGuide = false
    var logId = ""
    var adId = ""
    /**
     * Passed unchanged to the web page as the overPageData extra. It stays empty unless something
     * assigns it.
     */
    var overPageData: String = ""
    /** true>开启语音介绍 false>关闭语音介绍*/
    var hasAdvertVoiceIntroduce: Boolean = false
    /**true>添加落地页 false>不添加落地页*/
    var hasAdvertAppInfo: Boolean = false
    /**落地页模式*/
    var adAppInfoShowType: String = "sdk"
    /**语音结果是否已上报*/
    var reportSent = false
    /**
     * Progress ring of the record button. setupVoice sets its max to introDurationMs, so the timer
     * task can feed it the player position in milliseconds directly.
     */
    var voiceProgressView: CircularProgressView? = null
    /**
     * Turns the player position in seconds into introMap keys: at most one decimal, no trailing
     * zero and no grouping, with Locale.US forcing a dot separator. For example, 4200 ms gives
     * "4.2", 4000 ms gives "4", and 1234.5 s gives "1234.5" rather than a grouped form.
     */
    val numberFormat: NumberFormat by lazy {
        NumberFormat.getInstance(Locale.US).apply {
            maximumFractionDigits = 1
            isGroupingUsed = false
        }
    }
    /**
     * True from the moment onPlayIntroduce starts the introduction. onPause and onResume pause and
     * resume playback and the timer task only while it is set.
     */
    var introPlaying = false
    /**
     * Introduction length in milliseconds, taken from the bean's duration in seconds. It serves as
     * the progress max and as the end point of the countdown text.
     */
    var introDurationMs = 0
    /**
     * Last timeline key acted on. The timer task can tick several times within the same tenth of a
     * second, so comparing against this key stops an entry's text and page switch from firing
     * twice in a row.
     */
    var lastIntroKey = ""
    /**
     * Next page the pager scrolls to when a timeline entry has switchImg set. It is reset to 0
     * when the introduction starts.
     */
    var posterPageIndex = 0 //当前海报页 index
    /**
     * Ad name in brackets, cached in setupVoice for the countdown sentence that the timer task
     * builds.
     */
    var adNameBracketed: String = ""
    val helpReadController by lazy { HelpReadController() }
    val timerTaskManager by lazy { TimerTaskManager() } //定时器管理
    var currentIntroInfo: AdAppIntroduceInfoList? = null
    /**
     * Timeline entries keyed by their timeLine string, kept in insertion order. A later entry with
     * the same key replaces an earlier one. A key only fires if it equals numberFormat's output
     * for some player position.
     */
    val introMap by lazy {
        LinkedHashMap<String, AdAppIntroduceInfoList>()
    }
    /**
     * Backs posterAdapter. Every change must be followed by notifyDataSetChanged, as setupVoice
     * does, or the pager keeps showing the old pages.
     */
    val posterImageList by lazy { mutableListOf<String>() } //海报轮播数据
    val posterAdapter by lazy { PosterAdapter(this, posterImageList) }
    /**
     * Lazily created id-to-view cache behind findCachedView. It lives as long as the activity, so
     * views looked up once are reused across later intents.
     */
    var viewCache: HashMap<Int, View?>? = null

    /**
     * Returns the view for an id, consulting viewCache first. A miss calls findViewById and stores
     * the result. A null result is stored too, but because null counts as a miss it is looked up
     * again on the next call. The cast to T is unchecked, so the caller's type argument must match
     * the layout's view class.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : View> findCachedView(id: Int): T {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById<View>(id)
            viewCache!![id] = view
        }
        return view as T
    }

    override fun getLayoutId() = R.layout.xzvoice_activity_speech_voice

    override fun createPresenter() = ActivityPresenter<ActivityView>()

    override fun asView(): ActivityView {
        return this
    }

    /**
     * Reads adDisplayType. setupVoice downgrades that field from 2 to 1 when poster mode has
     * neither an image nor a voice introduction, so calls after that point return false.
     */
    fun isPosterMode(): Boolean = adDisplayType == 2

    /**是否帮读模式*/
    fun isHelpReadMode() = (model == 1)

    val pageConfig: PageConfig?
        get() = mPageConfig

    /**退出弹框前：停止录音，收起引导*/
    fun prepareExitDialog() {
        voiceManager.cancelRecord()
        hideGuide()
    }

    fun showGuideByType(guideType: Int) = showGuide(guideType)

    fun hideGuides() = hideGuide()

    /**
     * Sets up the window and both close buttons once per instance, then hands the intent to
     * handleIntent. handleIntent also runs for later intents, from onNewIntent.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 状态栏颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Clears translucent status and asks the window to draw the system bar background,
            // which lets the custom status bar colour take effect.
            this@SpeechVoiceActivity.window.run {
                clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                statusBarColor = Color.parseColor("#b3000000")
            }
        }
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        // Each close button keeps its own last-click time and ignores taps within 800 ms of the
        // previous accepted one. Two taps 500 ms apart therefore call finish once; a tap 900 ms
        // later would be accepted again.
        findCachedView<TextView>(R.id.tv_close_btn).setOnClickListener(object : View.OnClickListener {
            private var lastClickTime: Long = 0
            override fun onClick(v: View) {
                val currentTime = System.currentTimeMillis()
                if (currentTime - lastClickTime < 800L) {
                    return
                }
                lastClickTime = currentTime
                finish()
            }
        })
        // Same 800 ms guard for the countdown close icon. This icon and tv_close_btn are the
        // user's ways out, because onKeyDown swallows the back key.
        findCachedView<CountDownCloseImg>(R.id.icon_back).setOnClickListener(object : View.OnClickListener {
            private var lastClickTime: Long = 0
            override fun onClick(v: View) {
                val currentTime = System.currentTimeMillis()
                if (currentTime - lastClickTime < 800L) {
                    return
                }
                lastClickTime = currentTime
                finish()
            }
        })
        // Dismisses the loading indicator held by SpeechVoice before the content is built.
        SpeechVoice.dismissLoading()
        handleIntent(intent)
    }

    /**
     * A new ad arriving for the existing instance reruns the whole setup. The EventBus
     * registration inside then throws, because this subscriber is already registered, and that
     * exception is swallowed.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    /**
     * Resets and rebuilds all per-ad state from the intent. It first silences other media through
     * the result listener and requests the page config. It clears shouldFinish so a web-page jump
     * pending for the previous ad cannot fire, then reads the bean and mode. A missing intent or
     * extra leaves adDetail null and model 0. The pager and receivers are set up before setupVoice
     * runs, and the voice engine is wired after it.
     */
    private fun handleIntent(intent: Intent?) {
        // 关闭媒体播放
        SpeechVoice.mVoiceResultListener?.closeMediaVoice()
        // 获取页面配置
        AppUtils.postForBean(Urls.PAGE_CONFIG, "", GetConfigCallback(this), PageConfig::class.java)
        // 重置关闭标志
        shouldFinish = false
        // 从 Intent 解析数据
        adDetail = intent?.getSerializableExtra(PARAM_DATA) as SingleAdDetailBean?
        model = intent?.getIntExtra(PARAM_MODE, 0) ?: 0
        // A packetImgType of 2 selects poster mode; setupVoice may still downgrade it to 1.
        // adAppInfoShowType below becomes an empty string when absent, not its "sdk" initial
        // value.
        adDisplayType = adDetail?.data?.packetImgType ?: 0
        // logId and adId default to empty strings. logId later goes into the read-success request
        // body.
        logId = adDetail?.data?.logId ?: ""
        adId = adDetail?.data?.adId ?: ""
        //是否开启落地页 true>开启 false>关闭
        hasAdvertAppInfo = adDetail?.data?.advertAppInfo?.hasAdvertAppInfo ?: false
        //落地页模式
        adAppInfoShowType = adDetail?.data?.advertAppInfo?.adAppInfoShowType ?: ""
        //是否开启语音介绍 true>开启 false>关闭
        hasAdvertVoiceIntroduce = adDetail?.data?.advertVoiceIntroduce?.hasAdvertVoiceIntroduce ?: false

        // Rebuilt from scratch for each intent, so timeline entries of a previous ad cannot fire
        // during the new introduction.
        introMap.clear()
        adDetail?.data?.advertVoiceIntroduce?.infoList?.forEach {
            introMap[it.timeLine] = it
        }
        // 设置海报轮播
        findCachedView<ViewPager2>(R.id.vp_ad_poster).apply {
            // 设置方向（水平滚动）
            orientation = ViewPager2.ORIENTATION_HORIZONTAL
            // 设置适配器
            adapter = posterAdapter
            // 禁用手动滑动
            isUserInputEnabled = false
            // Keeps one page on either side built, so the smooth scroll started by the timer task
            // moves to a page that is already laid out.
            offscreenPageLimit = 1
        }
        // Swaps the layout manager of the pager's inner RecyclerView for the wrapper. It then
        // repoints, by reflection, each private ViewPager2 reference to the layout manager at the
        // wrapper, so scrolling, page transforms and scroll events all go through the same object.
        // Field names are looked up by string; if one is missing or inaccessible, the catch prints
        // it and the remaining steps are skipped, keeping the references changed so far.
        val helper = ViewPagerHelper()
        with(findCachedView<ViewPager2>(R.id.vp_ad_poster)) {
            try {
                // 获取 ViewPager2 内部的 RecyclerView
                val recyclerView = getChildAt(0) as RecyclerView
                //关闭越界回弹效果
                recyclerView.overScrollMode = View.OVER_SCROLL_NEVER
                //修改 LayoutManager 为自定义子类
                val originalLayoutManager = recyclerView.layoutManager as LinearLayoutManager
                val wLayoutManager = helper.LayoutManagerWrapper(this@SpeechVoiceActivity, originalLayoutManager)
                // 替换 RecyclerView 的 LayoutManager
                recyclerView.layoutManager = wLayoutManager
                // 通过反射把原 LayoutManager 的 mRecyclerView 指回 RecyclerView
                val layoutManagerField = RecyclerView.LayoutManager::class.java.getDeclaredField("mRecyclerView")
                // Assigning a new layout manager to a RecyclerView detaches the old one and clears
                // its RecyclerView reference. The original is pointed back at the RecyclerView
                // because the wrapper was built around it.
                layoutManagerField.isAccessible = true
                layoutManagerField.set(originalLayoutManager, recyclerView)
                // 通过反射替换 ViewPager2 内部的 LayoutManager 引用
                // ViewPager2 mLayoutManager 字段
                val pagerLayoutManagerField = ViewPager2::class.java.getDeclaredField("mLayoutManager")
                pagerLayoutManagerField.isAccessible = true
                pagerLayoutManagerField.set(this, wLayoutManager)
                // ViewPager2 mPageTransformerAdapter 字段
                val transformerAdapterField = ViewPager2::class.java.getDeclaredField("mPageTransformerAdapter")
                transformerAdapterField.isAccessible = true
                val transformerAdapter = transformerAdapterField.get(this)
                // The transformer adapter and the scroll-event adapter are updated only when
                // present. Each holds its own mLayoutManager field, which is set separately.
                if (transformerAdapter != null) {
                    val transformerLayoutManagerField = transformerAdapter.javaClass.getDeclaredField("mLayoutManager")
                    transformerLayoutManagerField.isAccessible = true
                    transformerLayoutManagerField.set(transformerAdapter, wLayoutManager)
                }
                // ViewPager2 mScrollEventAdapter 字段
                val scrollEventAdapterField = ViewPager2::class.java.getDeclaredField("mScrollEventAdapter")
                scrollEventAdapterField.isAccessible = true
                val scrollEventAdapter = scrollEventAdapterField.get(this)
                if (scrollEventAdapter != null) {
                    val scrollLayoutManagerField = scrollEventAdapter.javaClass.getDeclaredField("mLayoutManager")
                    scrollLayoutManagerField.isAccessible = true
                    scrollLayoutManagerField.set(scrollEventAdapter, wLayoutManager)
                }
            } catch (e: NoSuchFieldException) {
                e.printStackTrace()
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            }
        }
        // Both voiceManager and the SpeechVoice singleton get the new bean. The page-view report
        // below and reportVoiceResult read it back from SpeechVoice.
        voiceManager.adDetail = adDetail
        SpeechVoice.mCurrentAdDetailBean = adDetail
        // 初始化 UI 状态
        updateAdTipByType("tip_waiting")
        // 注册安装和网络广播接收器
        val filter = IntentFilter()
        // Listens for connectivity changes and for newly added packages. ACTION_PACKAGE_ADDED
        // carries a package: URI as its data, which is why the package scheme is added.
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
        filter.addAction(Intent.ACTION_PACKAGE_ADDED)
        filter.addDataScheme("package")
        registerReceiver(installReceiver, filter)
        // 初始化音量广播接收器
        helpReadVolumeReceiver?.let { old -> try { old.context.unregisterReceiver(old) } catch (e: Throwable) { } }
        // Any receiver from a previous intent is unregistered first, ignoring the error if it was
        // never registered, and then replaced. The new receiver's lambda calls startHelpRead,
        // which registers this receiver when the volume is too low.
        helpReadVolumeReceiver = HelpReadVolumeReceiver(this@SpeechVoiceActivity) {
            startHelpRead()
        }
        // 上报页面浏览事件
        SpeechVoice.mCurrentAdDetailBean?.let { adResponse ->
            (adResponse.data as SingleAdDetailBean?)?.let { detail ->
                val token = AppUtils.getSp("speech_track_id", "") as String
                // Page-view report. The track id comes from shared preferences, and the time is
                // the current epoch time in whole seconds: milliseconds divided by 1000,
                // truncated.
                val timeSpan = (System.currentTimeMillis() / 1000).toString()
                AppUtils.post(
                    Urls.REPORT, GsonUtils.toJson(
                        ReportInfo(token, "reading_page_view", "1", "3.0.0.0", detail.adId, detail.sloganId, timeSpan, "")
                    ),
                    ReportCallback()
                )
            }
        }
        // Fills the views and starts help-read or the intro animation. It runs before EventBus
        // registration, so sticky events delivered on registration already find adDetail and the
        // views set.
        setupVoice()
        try {
            // Registration delivers any sticky Speech_EventBusEntity straight away to onEvent on
            // the main thread. A second registration from onNewIntent throws and is ignored.
            EventBus.getDefault().register(this@SpeechVoiceActivity)
        } catch (e: Throwable) {
        }
        // 录音按钮监听
        findCachedView<CustomVoiceImage>(R.id.detail_record_btn).setRecordListener(VoiceRecordListener(this))
        // 初始化语音识别
        val manager = voiceManager
        // Wires the recognition engine to this activity. The recorder reports through a callback
        // bound to the engine and this activity. A platform value of 1 adds a recognizer fed from
        // that recorder through the bridge. Setting resultListener to this makes the
        // VoiceResultView overrides below the receivers of outcomes.
        val engine = manager.getEngine()
        engine.activity = this
        val recorderCallback = RecorderCallback(engine, this)
        engine.recorder = AudioRecorder(this, recorderCallback)
        if (SpeechVoice.mVoicePlatForm == 1) {
            val recorder = engine.recorder
            engine.baiduRecognizer = BaiduRecognizer(this, AsrListenerAdapter(RecorderAsrBridge(recorder)))
        }
        manager.getEngine().listener = EngineResultListener(manager)
        voiceManager.adDetail = adDetail
        voiceManager.resultListener = this
    }

    /**
     * Resets the reading widgets, installs the timer task and fills the page from adDetail, then
     * either starts help-read or lays out and launches the intro animation. Every view is put back
     * to its initial state first, because the same views are reused when a new intent arrives.
     */
    fun setupVoice() {
        findCachedView<ImageView>(R.id.iv_read_success).visibility = View.INVISIBLE
        findCachedView<ImageView>(R.id.iv_read_success).clearAnimation()

        findCachedView<CustomVoiceImage>(R.id.detail_record_btn).reset()
        findCachedView<CustomVoiceImage>(R.id.detail_record_btn).voiceImage.setImageResource(R.drawable.xz_voice_detail_voice_btn_image_dialog)
        findCachedView<XfermodeTextView>(R.id.detail_ad_content).visibility = View.INVISIBLE
        findCachedView<HelpReadAnimTv>(R.id.detail_help_read_anim).visibility = View.INVISIBLE

        // Clears the per-line data and progress of a reading animation left from a previous
        // success, and repaints so the old highlight disappears.
        with(findCachedView<XfermodeTextView>(R.id.detail_ad_content)) {
            lineInfos.clear()
            progress = 0
            animEnabled = false
            invalidate()
        }

        voiceProgressView = findCachedView<CustomVoiceImage>(R.id.detail_record_btn).voiceIntroduceProgress
        // Runs on each tick of timerTaskManager, which onPlayIntroduce and onResume start, and
        // onPause and onDestroy cancel. Every tick reads the shared mediaPlayer's current
        // position.
        timerTaskManager.task = object : Runnable {
            override fun run() {
                // 更新倒计时提示与语音介绍进度
                val countDown = (introDurationMs - mediaPlayer.currentPosition) / 1000
                AppUtils.setHighlightText(findCachedView<TextView>(R.id.tv_count_down), "$countDown 秒后请读${adNameBracketed}的口令拆红包", "读${adNameBracketed}的口令", "#FFE556")
                // The position becomes a seconds key, so 4200 ms becomes "4.2". The progress ring
                // gets the raw millisecond position, matching the max set from introDurationMs.
                val key = numberFormat.format(mediaPlayer.currentPosition / 1000.0)
                voiceProgressView?.progress = mediaPlayer.currentPosition
                // Both checks are needed. containsKey limits updates to timeline points, and the
                // lastIntroKey check stops another tick in the same tenth of a second from
                // repeating the update.
                if (lastIntroKey != key && introMap.containsKey(key)) {
                    lastIntroKey = key
                    currentIntroInfo = introMap[key]
                    findCachedView<TextView>(R.id.detail_ad_tip).text = currentIntroInfo?.text ?: ""
                    findCachedView<TextView>(R.id.tv_voice_introduce).text = currentIntroInfo?.text ?: ""
                    try {
                        // Pages advance by one per switchImg entry, in timeline order. Any
                        // exception from the pager is swallowed.
                        if (currentIntroInfo?.switchImg == true) {
                            findCachedView<ViewPager2>(R.id.vp_ad_poster).setCurrentItem(posterPageIndex, true)
                            posterPageIndex++
                        }
                    } catch (e: Throwable) {
                    }
                }
            }
        }

        findCachedView<CountDownCloseImg>(R.id.icon_back).setCloseImage(R.drawable.xz_voice_icon_detail_dialog_close)

        // Everything ad-dependent below runs only when a bean was supplied.
        adDetail?.let { response ->
            val detail = response.data
            AppUtils.loadImage(this@SpeechVoiceActivity, detail.iconUrl, findCachedView<XzVoiceRoundImageView>(R.id.detail_ad_icon))
            findCachedView<TextView>(R.id.tv_ad_name_subtitle).text = "${detail.adNameSuffix}"
            val adName: String = detail.adName
            // adName is trimmed and wrapped in brackets, both for the title and for the cached
            // copy used in the countdown text.
            findCachedView<TextView>(R.id.tv_ad_name).text = "【${adName.trim()}】"
            adNameBracketed = "【${adName.trim()}】"
            // Help-read mode shows the helpRead slogan and leaves tv_ad_content untouched. The
            // normal mode shows adContent and adds a second copy with a slogan icon appended.
            if (isHelpReadMode()) {
                findCachedView<XfermodeTextView>(R.id.detail_ad_content).text = "\"${detail.helpRead?.sloganText ?: ""}\""
                findCachedView<HelpReadAnimTv>(R.id.detail_help_read_anim).setMessageText(detail.helpRead?.sloganText ?: "")
            } else {
                findCachedView<XfermodeTextView>(R.id.detail_ad_content).text = "\"${detail.adContent}\""
                findCachedView<HelpReadAnimTv>(R.id.detail_help_read_anim).setMessageText(detail.adContent ?: "")
                // A placeholder character is appended after a space so the icon can replace it.
                // The span runs from length - 1 to length, which covers the final character only.
                val adContent = "\"${detail.adContent}\" 1"
                val spannable = SpannableString(adContent)
                val drawable = ContextCompat.getDrawable(this@SpeechVoiceActivity, R.drawable.xz_voice_icon_slogan)
                // Draws the icon at 70% of its intrinsic size. A 40 × 40 drawable becomes 28 × 28,
                // because toInt truncates.
                drawable?.setBounds(0, 0, (drawable.intrinsicWidth * 0.7).toInt(), (drawable.intrinsicHeight * 0.7).toInt())
                val imageSpan = ImageSpan(drawable!!, ImageSpan.ALIGN_BASELINE)
                spannable.setSpan(imageSpan, spannable.length - 1, spannable.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                findCachedView<TextView>(R.id.tv_ad_content).text = spannable
            }
            try {
                // The bean's duration is in seconds, so 12 becomes 12000 ms, which also becomes
                // the ring's max. Any failure, such as a missing introduction object, leaves the
                // previous values in place.
                introDurationMs = (detail.advertVoiceIntroduce.duration * 1000).toInt()
                voiceProgressView?.max = introDurationMs
                voiceProgressView?.progress = 0
            } catch (e: Throwable) {
            }
            // Banner or single poster image URL; an empty string when absent.
            val packetImg = adDetail?.data?.packetImg ?: ""

            //海报模式与非海报模式调整布局
            if (isPosterMode()) {
                // Poster mode pulls the content block 10 dp down and gives the reading area 10 dp
                // of bottom padding. The other branch uses no top margin and 20 dp of bottom
                // padding. Layout params are reassigned so the changes are applied.
                findCachedView<ConstraintLayout>(R.id.cl_content).layoutParams = (findCachedView<ConstraintLayout>(R.id.cl_content).layoutParams as ConstraintLayout.LayoutParams).also { it.topMargin = AppUtils.dp2px(10f) }
                val readParams = findCachedView<LinearLayout>(R.id.layout_read).layoutParams as ConstraintLayout.LayoutParams
                findCachedView<LinearLayout>(R.id.layout_read).setPadding(0, AppUtils.dp2px(36f), 0, AppUtils.dp2px(10f))
                findCachedView<LinearLayout>(R.id.layout_read).layoutParams = readParams
            } else {
                findCachedView<ConstraintLayout>(R.id.cl_content).layoutParams = (findCachedView<ConstraintLayout>(R.id.cl_content).layoutParams as ConstraintLayout.LayoutParams).also { it.topMargin = AppUtils.dp2px(0f) }
                findCachedView<LinearLayout>(R.id.layout_read).setPadding(0, AppUtils.dp2px(36f), 0, AppUtils.dp2px(20f))
                findCachedView<LinearLayout>(R.id.layout_read).layoutParams = (findCachedView<LinearLayout>(R.id.layout_read).layoutParams as ConstraintLayout.LayoutParams).also { it.topMargin = AppUtils.dp2px(0f) }
            }
            try {
                // Poster mode is kept only when there is a poster image or a voice introduction.
                // Otherwise the else branch switches to the banner layout and sets adDisplayType
                // to 1, so isPosterMode returns false from here on, including when the
                // IntroAnimController below is built.
                if (isPosterMode() && (TextUtils.isEmpty(packetImg).not() || hasAdvertVoiceIntroduce)) {
                    val posterResponse = adDetail
                    if (posterResponse != null && isPosterMode()) {
                        // With a voice introduction and a non-empty packetImgList, the whole list
                        // feeds the pager for timeline page switching. An empty or missing list,
                        // or no introduction, leaves a single page holding packetImg.
                        if (hasAdvertVoiceIntroduce) {
                            val list = posterResponse.data.packetImgList
                            if ((list?.size ?: 0) > 0) {
                                val imgList = posterResponse.data.packetImgList
                                imgList?.apply {
                                    posterImageList.clear()
                                    posterImageList.addAll(imgList)
                                    posterAdapter.notifyDataSetChanged()
                                }
                            } else {
                                posterImageList.clear()
                                posterImageList.add(packetImg)
                                posterAdapter.notifyDataSetChanged()
                            }
                        } else {
                            posterImageList.clear()
                            posterImageList.add(packetImg)
                            posterAdapter.notifyDataSetChanged()
                        }
                    }
                    findCachedView<ImageView>(R.id.ad_tag).setImageResource(R.drawable.xz_voice_post_ad_icon)
                    findCachedView<ImageView>(R.id.iv_bg).setBackgroundResource(R.drawable.xz_voice_red_packet_poster_bg)
                } else {
                    adDisplayType = 1
                    findCachedView<ImageView>(R.id.ad_tag).setImageResource(R.drawable.xz_voice_detail_dialog_icon)
                    findCachedView<ImageView>(R.id.iv_bg).setBackgroundResource(R.drawable.xz_voice_dialog_red_packet_bg)
                    findCachedView<ImageView>(R.id.iv_bg).visibility = View.VISIBLE
                    // Glide loads the banner with the default image as both placeholder and error
                    // image. When there is no URL, the default is set directly.
                    if (!TextUtils.isEmpty(packetImg)) {
                        Glide.with(this@SpeechVoiceActivity as Context).load(packetImg).apply(
                            RequestOptions().placeholder(R.drawable.xz_voice_packet_default_top_bg)
                                .error(R.drawable.xz_voice_packet_default_top_bg)
                        ).into(findCachedView<XzVoiceRoundImageView>(R.id.detail_ad_banner))
                    } else {
                        findCachedView<XzVoiceRoundImageView>(R.id.detail_ad_banner).setImageResource(R.drawable.xz_voice_packet_default_top_bg)
                    }
                }
            } catch (e: Throwable) {
                // Any exception while choosing the poster or banner layout falls back to the
                // default backgrounds, banner and tag.
                findCachedView<ConstraintLayout>(R.id.detail_ad_sub_title).setBackgroundResource(R.drawable.xz_voice_text_bg_package_detail_title)
                findCachedView<ConstraintLayout>(R.id.content).setBackgroundResource(R.drawable.xz_voice_dialog_red_packet_bg)
                findCachedView<XzVoiceRoundImageView>(R.id.detail_ad_banner).setImageResource(R.drawable.xz_voice_packet_default_top_bg)
                findCachedView<ImageView>(R.id.ad_tag).setImageResource(R.drawable.xz_voice_detail_dialog_icon)
            }

            // Help-read starts at once. Otherwise every block is hidden here and revealed by the
            // intro animation.
            if (isHelpReadMode()) {
                //帮读相关
                startHelpRead()
            } else {
                findCachedView<CountDownCloseImg>(R.id.icon_back).visibility = View.INVISIBLE
                // 隐藏布局，等待入场动画
                findCachedView<XzVoiceRoundImageView>(R.id.detail_ad_poster).visibility = View.INVISIBLE
                findCachedView<XzVoiceRoundImageView>(R.id.detail_ad_poster_mask).visibility = View.INVISIBLE
                findCachedView<XzVoiceRoundImageView>(R.id.detail_ad_banner).visibility = View.INVISIBLE
                findCachedView<CardView>(R.id.cd_ad_poster).visibility = View.INVISIBLE
                findCachedView<ImageView>(R.id.iv_bg).visibility = View.INVISIBLE
                findCachedView<ImageView>(R.id.ad_tag).visibility = View.INVISIBLE
                findCachedView<LinearLayout>(R.id.layout_read).visibility = View.INVISIBLE
                findCachedView<LinearLayout>(R.id.guide_microphone).visibility = View.INVISIBLE
                findCachedView<ConstraintLayout>(R.id.layout_bottom_text_guide).visibility = View.INVISIBLE
                findCachedView<ConstraintLayout>(R.id.cl_ad_info).visibility = View.INVISIBLE
                findCachedView<ConstraintLayout>(R.id.cl_content).visibility = View.INVISIBLE
                findCachedView<TextView>(R.id.tv_voice_introduce).visibility = View.INVISIBLE
                findCachedView<TextView>(R.id.tv_count_down).visibility = View.INVISIBLE
                findCachedView<LinearLayout>(R.id.layout_close).visibility = View.INVISIBLE

                // The controller receives the views it animates and a listener. Through that
                // listener this activity plays the introduction or the ad audio, reacts when the
                // intro has finished showing, and shows the ad tag.
                val introController = IntroAnimController(
                    isPosterMode(),
                    hasAdvertVoiceIntroduce,
                    voiceHelper,
                    findCachedView<ConstraintLayout>(R.id.cl_ad_info),
                    findCachedView<ImageView>(R.id.iv_bg),
                    findCachedView<XzVoiceRoundImageView>(R.id.detail_ad_banner),
                    findCachedView<CardView>(R.id.cd_ad_poster),
                    findCachedView<ConstraintLayout>(R.id.cl_content),
                    findCachedView<CustomVoiceImage>(R.id.detail_record_btn),
                    findCachedView<LinearLayout>(R.id.layout_read),
                    findCachedView<TextView>(R.id.detail_ad_tip),
                    findCachedView<XzVoiceRoundImageView>(R.id.detail_ad_poster_mask),
                    findCachedView<LinearLayout>(R.id.xz_voice_slogan_hint),
                    findCachedView<ImageView>(R.id.xz_voice_tv_slogan_1),
                    findCachedView<ImageView>(R.id.xz_voice_tv_slogan_2),
                    findCachedView<ImageView>(R.id.xz_voice_tv_slogan_3),
                    object : IntroAnimListener {
                        // Plays the voice introduction. It first raises the music stream to half
                        // its maximum when the stream is at or below half. It then resets the
                        // timeline state, starts the timer task, takes audio focus, and plays the
                        // introduction audio with IntroCompleteListener.
                        override fun onPlayIntroduce() {
                            // 音量不超过一半时调到最大音量的一半
                            helpReadVolumeReceiver?.let { helper ->
                                val current = helper.getCurrentVolume()
                                val max = helper.getAudioManager()?.getStreamMaxVolume(AudioManager.STREAM_MUSIC) ?: -1
                                // With current 3 and max 15, the ratio is 0.2, so the volume is
                                // set to 15 / 2 = 7 by integer division. At 9 of 15 the volume is
                                // left alone.
                                if (!((current.toFloat() / max) > 0.5)) {
                                    helper.getAudioManager()?.setStreamVolume(AudioManager.STREAM_MUSIC, max / 2, 0)
                                }
                            }

                            adDetail?.let { introResponse ->
                                (introResponse.data as SingleAdDetailBean?)?.let { data ->
                                    lastIntroKey = ""
                                    // Poster mode adds an introduction line, selected so a
                                    // marquee-configured TextView can scroll, and restarts page
                                    // switching from the first page.
                                    if (isPosterMode()) {
                                        findCachedView<TextView>(R.id.tv_voice_introduce).also {
                                            it.visibility = View.VISIBLE
                                            it.isSelected = true
                                            it.text = ""
                                            posterPageIndex = 0
                                        }
                                    }
                                    findCachedView<TextView>(R.id.tv_count_down).visibility = View.VISIBLE
                                    findCachedView<TextView>(R.id.detail_ad_tip).isSelected = true
                                    voiceProgressView?.progress = 0
                                    findCachedView<TextView>(R.id.detail_ad_tip).setTextColor(Color.parseColor("#FFE556"))
                                    // onPause and onResume act only while introPlaying is true, so
                                    // it is set before playback starts.
                                    introPlaying = true
                                    timerTaskManager.start()
                                    requestAudioFocus()
                                    mediaPlayer.setVolume(1f, 1f)
                                    obtainMediaPlayerHelper().play(
                                        mediaPlayer, data.advertVoiceIntroduce.audio,
                                        IntroCompleteListener(this@SpeechVoiceActivity)
                                    )
                                }
                            }
                        }

                        // Plays the ad audio. On completion, the intro advances through next only
                        // if the controller was already marked ready, and the flag is set to true
                        // either way. Since the controller starts with ready false, a completion
                        // that comes first only marks it ready.
                        override fun onPlayAdAudio() {
                            adDetail?.let { audioResponse ->
                                obtainMediaPlayerHelper().play(
                                    mediaPlayer, audioResponse.data.audio,
                                    MediaPlayer.OnCompletionListener {
                                        val controller = mIntroController
                                        if (controller != null && controller.ready) {
                                            controller.next()
                                        }
                                        mIntroController?.ready = true
                                    })
                            }
                        }

                        // Runs when the intro has finished showing. It may start the close
                        // countdown, shows the new-user guide, may ask for the microphone, and
                        // requests retry-install data.
                        override fun onShowFinished() {
                            adDetail?.let {
                                val data = it.data
                                // The countdown close starts only when closing is allowed and no
                                // voice introduction exists. With an introduction, the close icon
                                // stays hidden at this point.
                                if (data.showClose && this@SpeechVoiceActivity.hasAdvertVoiceIntroduce.not()) {
                                    findCachedView<CountDownCloseImg>(R.id.icon_back).startCountDown(data.delaySecondClose, false)
                                }
                            }
                            // showGuide(1) checks showNewUserGuide itself, so it is called
                            // whenever page-config data exists.
                            mPageConfig?.let {
                                val data = it.data as PageConfig?
                                if (data != null) {
                                    showGuide(1)
                                    showNewUserGuide = data.spotVoice.showNewUserGuide
                                }
                            }
                            // 配置自动申请麦克风权限时弹出授权框
                            val pageData = mPageConfig?.data
                            // The dialog opens only when the config asks for automatic microphone
                            // permission and RECORD_AUDIO is not yet granted. The isFinishing
                            // check keeps it from showing on a closing activity.
                            if (pageData != null &&
                                pageData.microphonePermissionsAuto &&
                                ContextCompat.checkSelfPermission(SpeechVoice.application, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                                val micPermission = mPageConfig?.data?.micPermission
                                val dialog: Dialog = AuthDialog(this@SpeechVoiceActivity, micPermission)
                                if (!isFinishing) {
                                    dialog.show()
                                }
                            }

                            // The response goes to RetryInstallCallback. onEvent compares
                            // installed packages against retryInstallResponse before adDetail.
                            AppUtils.postForBean(Urls.RETRY_INSTALL, "", RetryInstallCallback(this@SpeechVoiceActivity), RetryInstallResponseBean::class.java)
                        }

                        override fun onShowTag() {
                            findCachedView<ImageView>(R.id.ad_tag).visibility = View.VISIBLE
                        }
                    })
                // Prepares the layer before the bounce: ready false, visible, opaque, enlarged to
                // 1.2, moved 30 dp down, and with the record button reset.
                mIntroController = introController
                introController.ready = false
                introController.animView.visibility = View.VISIBLE
                introController.animView.alpha = 1f
                introController.animView.scaleX = 1.2f
                introController.animView.scaleY = 1.2f
                introController.animView.translationY = AppUtils.dp2px(30f).toFloat()
                introController.recordBtn.reset()
                val animHelper = introController.animHelper
                val layer = introController.animView
                val bounceListener = IntroBounceListener(introController)
                val startY = layer.translationY
                // Any running animation is cancelled. A bounce animator is created and started
                // only if animHelper has none afterwards. It drops the layer a further 60 dp over
                // 500 ms with BounceInterpolator, and IntroBounceListener receives its lifecycle
                // events.
                animHelper.cancelAnim()
                if (animHelper.bounceAnimator == null) {
                    animHelper.bounceAnimator = ObjectAnimator.ofFloat(layer, "translationY", startY, startY + AppUtils.dp2px(60f))
                    animHelper.bounceAnimator?.duration = 500
                    animHelper.bounceAnimator?.interpolator = BounceInterpolator()
                    animHelper.bounceAnimator?.addListener(bounceListener)
                    animHelper.bounceAnimator?.start()
                }
            }
        }
    }

    /**开始帮读*/
    fun startHelpRead() {
        // Starts or restarts help-read. It installs the controller's listener and shows the close
        // icon only when showClose is true, then checks the volume. At zero or below, or with no
        // volume receiver, it registers that receiver, re-enables the mic and shows the low-volume
        // tip. Otherwise it hands adDetail to the controller, calls onPrepare and sets state 1.
        // The lambda given to the volume receiver in handleIntent calls this method again.
        helpReadController.listener = object : HelpReadVoiceListener {
            // Switches the button to the reading animation through onPlaying, then plays the
            // helpRead begin audio. HelpReadBeginAudioCallback receives the controller.
            override fun onPrepare() {
                val controller = helpReadController
                controller.listener?.onPlaying()
                controller.adResponse?.data?.helpRead?.let { helpRead ->
                    AudioPlayer.getInstance().play(helpRead.beginAudio, HelpReadBeginAudioCallback(controller))
                }
            }

            // Replaces any previous text animation. The old animator is reversed and dropped, the
            // indexes reset to 0 and -1, and a new linear animator from 0 to totalWidth starts.
            // Nothing runs when the duration is not positive or the message is empty.
            override fun onAnim(duration: Long) {
                val view = findCachedView<HelpReadAnimTv>(R.id.detail_help_read_anim)
                view.isAnimating = true
                if (duration > 0 && !TextUtils.isEmpty(view.message)) {
                    view.currentIndex = 0
                    view.lastIndex = -1
                    view.animator?.let {
                        it.reverse()
                        view.animator = null
                    }
                    view.animator = ValueAnimator.ofFloat(0f, view.totalWidth)
                    // Time per character. For example, 3000 ms for a 12-character message gives
                    // 250 ms, which is used as the animator's whole duration.
                    val charDuration = duration / view.message!!.length
                    view.animator?.duration = charDuration
                    view.animator?.repeatCount = 0
                    view.animator?.interpolator = LinearInterpolator()
                    view.animator?.addUpdateListener(HelpReadAnimUpdateListener(view))
                    view.animator?.addListener(HelpReadAnimEndListener(view))
                    view.animator?.start()
                }
            }

            // Passes completion to voiceManager as a read result with empty text and 1 as the last
            // argument.
            override fun onComplete(adDetail: SingleAdDetailBean) {
                voiceManager.handleReadResult(adDetail, "", 1)
            }

            // Swaps the mic icon for the reading GIF loaded by Glide, disables the button, and
            // tells its record listener that recording is disabled.
            override fun onPlaying() {
                val image = findCachedView<CustomVoiceImage>(R.id.detail_record_btn)
                image.readingGif.visibility = View.VISIBLE
                image.micImage.visibility = View.INVISIBLE
                image.isEnabled = false
                Glide.with(image.mContext)
                    .asGif()
                    .load(R.drawable.xz_voice_help_read_reading)
                    .into(image.readingGif)
                image.recordListener?.onRecordDisabled()
            }

            // Verification stage: shows the verify tip and stops the button's record animation.
            override fun onVerify() {
                updateAdTipByType("tip_verify")
                findCachedView<CustomVoiceImage>(R.id.detail_record_btn).stopRecordAnim()
            }

            override fun onShowAnimView() {
                findCachedView<XfermodeTextView>(R.id.detail_ad_content).visibility = View.INVISIBLE
                findCachedView<HelpReadAnimTv>(R.id.detail_help_read_anim).visibility = View.VISIBLE
            }
        }

        if (adDetail?.data?.showClose == true) {
            findCachedView<CountDownCloseImg>(R.id.icon_back).visibility = View.VISIBLE
        } else {
            findCachedView<CountDownCloseImg>(R.id.icon_back).visibility = View.INVISIBLE
        }
        // A null receiver counts as -1 and also takes this branch. Registration errors, such as a
        // receiver that is already registered, are ignored. The button is re-enabled so the user
        // is not left with a disabled mic.
        if ((helpReadVolumeReceiver?.getCurrentVolume() ?: -1) <= 0) {
            // 音量过低，监听音量变化
            helpReadVolumeReceiver?.let {
                it.notified = false
                try {
                    val filter = IntentFilter()
                    filter.addAction(it.action)
                    it.context.registerReceiver(it, filter)
                } catch (e: Throwable) {
                }
            }
            val image = findCachedView<CustomVoiceImage>(R.id.detail_record_btn)
            image.readingGif.visibility = View.INVISIBLE
            image.micImage.visibility = View.VISIBLE
            image.isEnabled = true
            image.stopRecordAnim()
            image.recordListener?.onRecordEnabled()
            updateAdTipByType("tip_low_volume")
        } else {
            // The controller gets the bean before onPrepare runs, because onPrepare reads
            // controller.adResponse to find the begin audio.
            helpReadController.run {
                adResponse = adDetail
                listener?.onPrepare()
                state = 1
            }
        }
    }

    fun stopRecord() {
        voiceManager.stopRecord()
    }

    /**
     * Handles request code 1 only. The permission state is checked again from the application, not
     * from grantResults, and reported as status 1 or 0. When it is still denied and the system
     * will no longer show a rationale, meaning the user declined further prompts, it tries a
     * manufacturer permission screen and falls back to the app settings screen.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == 1) {
            val application = SpeechVoice.application
            AppUtils.post(Urls.AUDIO_PERMISSION, GsonUtils.toJson(if (ContextCompat.checkSelfPermission(application, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) AudioPermissionStatus(1) else AudioPermissionStatus(0)), PermissionCallback())

            if (ContextCompat.checkSelfPermission(application, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED &&
                permissions.isNotEmpty() && !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                // Lowercasing makes the when branches match regardless of case. Each branch yields
                // true only when startActivity did not throw, and unknown manufacturers yield
                // false.
                val manufacturer = Build.MANUFACTURER.lowercase(Locale.getDefault())
                val success: Boolean = when (manufacturer) {
                    "xiaomi" -> {
                        // Two editor activities are tried in turn; if both throw, the branch
                        // yields false.
                        try {
                            val intent = Intent("miui.intent.action.APP_PERM_EDITOR").apply {
                                setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity")
                                putExtra("extra_pkgname", packageName)
                            }
                            startActivity(intent)
                            true
                        } catch (e: Throwable) {
                            try {
                                val intent = Intent("miui.intent.action.APP_PERM_EDITOR").apply {
                                    setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity")
                                    putExtra("extra_pkgname", packageName)
                                }
                                startActivity(intent)
                                true
                            } catch (e1: Throwable) {
                                false
                            }
                        }
                    }
                    "lg" -> {
                        try {
                            val intent = Intent(Intent.ACTION_MAIN).apply {
                                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                putExtra("packageName", packageName)
                                component = ComponentName("com.android.settings", "com.android.settings.Settings\$AccessLockSummaryActivity")
                            }
                            startActivity(intent)
                            true
                        } catch (e: Exception) {
                            false
                        }
                    }
                    "360", "qiku" -> {
                        try {
                            val intent = Intent(Intent.ACTION_MAIN).apply {
                                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                putExtra("packageName", packageName)
                                component = ComponentName("com.qihoo360.mobilesafe", "com.qihoo360.mobilesafe.ui.index.AppEnterActivity")
                            }
                            startActivity(intent)
                            true
                        } catch (e: Exception) {
                            false
                        }
                    }
                    "letv" -> {
                        try {
                            val intent = Intent().apply {
                                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                putExtra("packageName", packageName)
                                component = ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.PermissionAndApps")
                            }
                            startActivity(intent)
                            true
                        } catch (e: Exception) {
                            false
                        }
                    }
                    "oppo" -> {
                        try {
                            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                putExtra("packageName", packageName)
                                component = ComponentName("com.coloros.securitypermission", "com.coloros.securitypermission.permission.PermissionAppAllPermissionActivity")
                            }
                            startActivity(intent)
                            true
                        } catch (e: Exception) {
                            false
                        }
                    }
                    "sony" -> {
                        try {
                            val intent = Intent().apply {
                                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                component = ComponentName("com.sonymobile.cta", "com.sonymobile.cta.SomcCTAMainActivity")
                            }
                            startActivity(intent)
                            true
                        } catch (e: Exception) {
                            false
                        }
                    }
                    "meizu" -> {
                        try {
                            val intent = Intent("com.meizu.safe.security.SHOW_APPSEC").apply {
                                addCategory(Intent.CATEGORY_DEFAULT)
                                putExtra("packageName", packageName)
                            }
                            startActivity(intent)
                            true
                        } catch (e: Exception) {
                            false
                        }
                    }
                    else -> false
                }
                // Every failed or unmatched branch ends in the generic app settings screen.
                if (!success) {
                    AppUtils.openAppSettings(this)
                }
            }
        }
    }

    override fun showPermissionTip() {
    }

    /**显示引导 1>新手引导 2>短按提示 3>无声音提示 4>声音错误 5>直接显示麦克风引导*/
    fun showGuide(type: Int) {
        // Shows one of the microphone guides. Types 1 and 5 fall through to the shared code at the
        // bottom: type 1 only after the help-read, page-config and showNewUserGuide checks pass,
        // type 5 unconditionally. Types 2 and 3 set up their own guide, bottom text and countdown,
        // then return. Type 4 only swaps the long-click image when error tips are on. Any other
        // value does nothing. stopAnim is cleared first so guide animations can run again after
        // hideGuide.
        voiceHelper.stopAnim = false
        when (type) {
            1 -> {
                //新手引导
                if (isHelpReadMode()) return
                val pageConfig = mPageConfig?.data ?: return
                if (pageConfig.spotVoice?.showNewUserGuide != true) return
            }
            2 -> {
                //短按麦克风提示
                if (isHelpReadMode()) return
                val pageConfig = mPageConfig?.data ?: return
                // Short-press tip: the microphone guide with the long-click hint, plus a bottom
                // text that startGuideCountDown hides after shortHoldShowTime seconds. A time of 0
                // or less hides it at once.
                if (pageConfig.spotVoice?.showShortHoldTips != true) return
                findCachedView<LinearLayout>(R.id.guide_microphone).visibility = View.VISIBLE
                findCachedView<ImageView>(R.id.iv_guide_long_click).setImageResource(R.drawable.xz_voice_guide_long_click_deep)
                voiceHelper.showMicrophoneGuide(isPosterMode(), findCachedView<LinearLayout>(R.id.guide_microphone), findCachedView<ImageView>(R.id.iv_guide_microphone), findCachedView<ImageView>(
                    R.id.iv_guide_long_click
                ))
                findCachedView<ConstraintLayout>(R.id.layout_bottom_text_guide).visibility = View.VISIBLE
                findCachedView<TextView>(R.id.tv_bottom_top_guide).text = pageConfig.spotVoice?.text?.shortHoldTitle ?: ""
                GuideAnimHelper.showBottomGuide(findCachedView<ConstraintLayout>(R.id.layout_bottom_text_guide))
                val time = pageConfig.spotVoice?.shortHoldShowTime ?: 0
                startGuideCountDown(time)
                return
            }
            3 -> {
                //无声音提示
                if (isHelpReadMode()) return
                val pageConfig = mPageConfig?.data ?: return
                if (pageConfig.spotVoice?.showNoVoiceTips != true) return
                findCachedView<ImageView>(R.id.iv_guide_long_click).setImageResource(R.drawable.xz_voice_guide_long_click_deep)
                findCachedView<LinearLayout>(R.id.guide_microphone).visibility = View.VISIBLE
                // No-voice tip. It works like type 2, except the microphone guide gets no
                // long-click view and the text and time come from the no-voice fields.
                voiceHelper.showMicrophoneGuide(isPosterMode(), findCachedView<LinearLayout>(R.id.guide_microphone), findCachedView<ImageView>(R.id.iv_guide_microphone), null)
                findCachedView<ConstraintLayout>(R.id.layout_bottom_text_guide).visibility = View.VISIBLE
                findCachedView<TextView>(R.id.tv_bottom_top_guide).text = pageConfig.spotVoice?.text?.noVoiceTitle ?: ""
                GuideAnimHelper.showBottomGuide(findCachedView<ConstraintLayout>(R.id.layout_bottom_text_guide))
                startGuideCountDown(pageConfig.spotVoice?.noVoiceShowTime ?: 0)
                return
            }
            4 -> {
                //声音错误
                if (isHelpReadMode()) return
                val pageConfig = mPageConfig?.data ?: return
                // The error tip only changes the long-click image; it does not make the guide
                // visible.
                if (pageConfig.spotVoice?.showErrorVoiceTips == true) {
                    findCachedView<ImageView>(R.id.iv_guide_long_click).setImageResource(R.drawable.xz_voice_guide_long_click_deep)
                }
                return
            }
            5 -> {
            }
            else -> return
        }
        findCachedView<ImageView>(R.id.iv_guide_long_click).setImageResource(R.drawable.xz_voice_guide_long_click_deep)
        findCachedView<LinearLayout>(R.id.guide_microphone).visibility = View.VISIBLE
        voiceHelper.showMicrophoneGuide(isPosterMode(), findCachedView<LinearLayout>(R.id.guide_microphone), findCachedView<ImageView>(R.id.iv_guide_microphone), findCachedView<ImageView>(R.id.iv_guide_long_click))
    }

    /**
     * Hides the bottom guide after time seconds. A non-positive time hides it at once with GONE.
     * Otherwise the previous timer is cancelled and a new one runs, for example 5000 ms for time
     * 5. When it finishes, the view scales to zero over 300 ms, and HideGuideListener receives
     * that animation's events.
     */
    fun startGuideCountDown(time: Int) {
        if (time <= 0) {
            findCachedView<ConstraintLayout>(R.id.layout_bottom_text_guide).visibility = View.GONE
            return
        }
        countDownTimer?.cancel()
        countDownTimer = null
        countDownTimer = object : CountDownTimer(time * 1000L, 1000) {
            override fun onTick(millisUntilFinished: Long) {
            }

            override fun onFinish() {
                val view = findCachedView<ConstraintLayout>(R.id.layout_bottom_text_guide)
                val animatorSet = AnimatorSet()
                val scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1f, 0f)
                val scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1f, 0f)
                animatorSet.apply {
                    duration = 300
                    interpolator = AccelerateInterpolator()
                    play(scaleX).with(scaleY)
                    addListener(HideGuideListener(view))
                    start()
                }
            }
        }.start()
    }

    /**
     * Hides every guide view, sets stopAnim, stops the helper's guide animation, and clears view
     * animations so nothing keeps moving on hidden views. countDownTimer is not cancelled here, so
     * a running countdown can still shrink the bottom guide later.
     */
    fun hideGuide() {
        findCachedView<XzVoiceRoundImageView>(R.id.close_hint_mask).visibility = View.INVISIBLE
        findCachedView<ImageView>(R.id.iv_guide_arrow).visibility = View.INVISIBLE
        voiceHelper.run {
            stopAnim = true
            stopGuideAnim()
        }
        findCachedView<ConstraintLayout>(R.id.layout_bottom_text_guide).visibility = View.INVISIBLE
        findCachedView<LinearLayout>(R.id.guide_microphone).visibility = View.INVISIBLE
        findCachedView<LinearLayout>(R.id.guide_microphone).clearAnimation()
        findCachedView<ImageView>(R.id.iv_guide_microphone).clearAnimation()
    }

    /**
     * Ignores its type argument and shows the error guide, type 4.
     */
    override fun showNoVoiceGuide(type: Int) {
        showGuide(4)
    }

    /**
     * Maps an engine error code to a tip, a guide and a report. 2004 shows a toast and 2100 shows
     * the no-network tip, then both are reported. 6001 only shows the verify tip. 3101, 7001, 8004
     * and 9001 are reported, pick a tip, re-enable and reset the record button, and return. Any
     * other code does nothing.
     */
    fun handleErrorType(errorCode: Int) {
        AppUtils.logD("updateAdTipByType type >> $errorCode")
        when (errorCode) {
            2004 -> AppUtils.showToast("请先关闭代理，再进行朗读")
            2100 -> updateAdTipByType("tip_no_net")
            6001 -> {
                updateAdTipByType("tip_verify")
                return
            }
            3101, 7001, 8004, 9001 -> {
                reportVoiceResult(errorCode)
                val type = when (errorCode) {
                    9001 -> "tip_failed"
                    8004 -> "tip_voice_repeat"
                    else -> {
                        // Compares the hold time in whole seconds with microphoneHoldTime, which
                        // defaults to 2. With 2 and a five-second gap, 2 < 5 selects the no-voice
                        // guide and tip. A one-second gap selects the short-press guide and tip.
                        // Only codes 3101 and 7001 reach this branch.
                        val diff = (Date().time - startTime) / 1000
                        val voiceDelay = mPageConfig?.data?.spotVoice?.microphoneHoldTime ?: 2
                        if (voiceDelay < diff) {
                            showGuide(3)
                            "tip_no_voice"
                        } else {
                            showGuide(2)
                            "tip_no_short_voice"
                        }
                    }
                }
                updateAdTipByType(type)
                findCachedView<CustomVoiceImage>(R.id.detail_record_btn).run {
                    isEnabled = true
                    reset()
                }
                return
            }
            else -> return
        }
        // Reached only for 2004 and 2100. reportVoiceResult sends at most one report per activity.
        reportVoiceResult(errorCode)
    }

    /**
     * 识别成功回调
     * */
    override fun showMatchResult(result: MatchContentResultBean?) {
        //数据上报
        val bodyJson = JsonObject().also {
            // Runs on a successful match. It reports a reading_voice_click event with issuccess 0,
            // records the success time and notifies the listener, and plays the success icon. It
            // posts the read-success request unless the SDK app-info page applies, then starts the
            // line-by-line reading animation. Unlike reportVoiceResult, this report is not limited
            // by reportSent.
            it.addProperty("issuccess", 0)
        }.toString()
        SpeechVoice.mCurrentAdDetailBean?.let {
            (it.data as SingleAdDetailBean?)?.let { detail ->
                val token = AppUtils.getSp("speech_track_id", "") as String
                val timeSpan = (System.currentTimeMillis() / 1000).toString()
                AppUtils.post(Urls.REPORT, GsonUtils.toJson(ReportInfo(token, "reading_voice_click", "1", "3.0.0.0", detail.adId, detail.sloganId, timeSpan, bodyJson)), ReportCallback())
            }
        }

        result?.let {
            // Stores the hour and minute of the success in HH:mm form, such as "09:05", in
            // preferences. The listener receives the match's logId.
            AppUtils.putSp("speech_success_time", SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date()))
            SpeechVoice.mVoiceResultListener?.voiceSuccess(it.data.logId)
            this.mAudioUrl = it.data.audio
        }
        findCachedView<CountDownCloseImg>(R.id.icon_back).visibility = View.INVISIBLE
        AnimationUtils.loadAnimation(this@SpeechVoiceActivity, R.anim.xz_voice_rotate).apply {
            findCachedView<ImageView>(R.id.iv_read_success).visibility = View.VISIBLE
            findCachedView<ImageView>(R.id.iv_read_success).startAnimation(this)
        }
        // Skips the read-success request when the app-info page is on in sdk mode, which is the
        // case where openAppInfoOrDetail opens SpeechVoiceAppInfoActivity. The body carries logId
        // and fromPage 3.
        if (!hasAdvertAppInfo || adAppInfoShowType != "sdk") {
            val jsonObject = JsonObject()
            jsonObject.addProperty("logId", logId)
            jsonObject.addProperty("fromPage", 3)
            val body = jsonObject.toString()
            // Sends the token as a Bearer credential when present; an empty or missing token is
            // passed through unchanged. ReadSuccessCallback receives this activity.
            val token = AppUtils.getSp("speech_token", "") as String?
            val authorization = if (!TextUtils.isEmpty(token)) "Bearer $token" else token
            AppUtils.withCommonParams(HttpManager.getInstance().post(Urls.READ_SUCCESS))
                .params("data", body)
                .header("Authorization", authorization)
                .build()
                .execute(ReadSuccessCallback(this@SpeechVoiceActivity))
        }
        findCachedView<XfermodeTextView>(R.id.detail_ad_content).visibility = View.VISIBLE
        findCachedView<HelpReadAnimTv>(R.id.detail_help_read_anim).visibility = View.INVISIBLE
        findCachedView<TextView>(R.id.tv_ad_content).visibility = View.INVISIBLE

        // 按行记录文本区域后开始朗读动画
        val contentView = findCachedView<XfermodeTextView>(R.id.detail_ad_content)
        val readingCallback = ReadingCallback(this)
        // Builds one LineInfo per line of the content view's Layout, holding its bounds, index and
        // character count. The view was made INVISIBLE, never GONE, so it has been laid out and
        // its layout exists. Text laid out as 14 then 6 characters adds two entries, with counts
        // 14 and 6.
        contentView.lineInfos.clear()
        val lineCount = contentView.layout.lineCount
        for (i in 0 until lineCount) {
            val rect = Rect()
            contentView.layout.getLineBounds(i, rect)
            val charCount = contentView.layout.getLineEnd(i) - contentView.layout.getLineStart(i)
            contentView.lineInfos.add(XfermodeTextView.LineInfo(rect, i, charCount))
        }
        // Animation is enabled and the callback set before startAnim, so ReadingCallback receives
        // the events of this run.
        contentView.animEnabled = true
        contentView.callback = readingCallback
        contentView.startAnim()
    }

    // 上报语音识别结果
    fun reportVoiceResult(errorCode: Int) {
        // Only the first call per activity instance sends a report, with issuccess 1 and the error
        // code. reportSent stays set for the activity's lifetime, so later calls send nothing.
        if (!reportSent) {
            reportSent = true
            val bodyJson = JsonObject().also {
                it.addProperty("issuccess", 1)
                it.addProperty("errorCode", errorCode)
            }.toString()
            SpeechVoice.mCurrentAdDetailBean?.let {
                (it.data as SingleAdDetailBean?)?.let { detail ->
                    val token = AppUtils.getSp("speech_track_id", "") as String
                    val timeSpan = (System.currentTimeMillis() / 1000).toString()
                    AppUtils.post(Urls.REPORT, GsonUtils.toJson(ReportInfo(token, "reading_voice_click", "1", "3.0.0.0", detail.adId, detail.sloganId, timeSpan, bodyJson)), ReportCallback())
                }
            }
        }
    }

    override fun showReadingTip() {
        updateAdTipByType("tip_reading")
    }

    /**
     * Sets detail_ad_tip from the bean for a tip key. Success, reading and verify texts come from
     * readText in help-read mode and from text otherwise. Waiting always uses text, and low volume
     * uses helpRead. Missing texts appear as empty strings.
     */
    fun updateAdTipByType(type: String) {
        val detail = adDetail?.data
        when (type) {
            "tip_success" -> {
                findCachedView<TextView>(R.id.detail_ad_tip).setTextColor(Color.parseColor("#ffffff"))
                findCachedView<TextView>(R.id.detail_ad_tip).text = if (isHelpReadMode()) detail?.readText?.success ?: "" else detail?.text?.success ?: ""
            }
            "tip_low_volume" -> {
                findCachedView<TextView>(R.id.detail_ad_tip).setTextColor(Color.parseColor("#FFFFFF"))
                findCachedView<TextView>(R.id.detail_ad_tip).text = detail?.helpRead?.lowVolume ?: ""
            }
            "tip_reading" -> {
                findCachedView<TextView>(R.id.detail_ad_tip).clearAnimation()
                findCachedView<TextView>(R.id.detail_ad_tip).setTextColor(Color.parseColor("#ffffff"))
                findCachedView<TextView>(R.id.detail_ad_tip).text = if (isHelpReadMode()) detail?.readText?.reading ?: "" else detail?.text?.reading ?: ""
            }
            "tip_waiting" -> {
                findCachedView<TextView>(R.id.detail_ad_tip).setTextColor(Color.parseColor("#FFFFFF"))
                findCachedView<TextView>(R.id.detail_ad_tip).text = detail?.text?.waiting ?: ""
            }
            "tip_verify" -> {
                findCachedView<TextView>(R.id.detail_ad_tip).clearAnimation()
                findCachedView<TextView>(R.id.detail_ad_tip).setTextColor(Color.parseColor("#ffffff"))
                findCachedView<TextView>(R.id.detail_ad_tip).text = if (isHelpReadMode()) detail?.readText?.verify ?: "" else detail?.text?.verify ?: ""
            }
            else -> {
                // 其余提示以黄色抖动显示
                findCachedView<TextView>(R.id.detail_ad_tip).setTextColor(Color.parseColor("#FFE556"))
                findCachedView<TextView>(R.id.detail_ad_tip).startAnimation(shakeAnimation)
                // An unrecognised type returns here after the colour change and shake have already
                // started, leaving the old text. In help-read mode, the short-voice case shows
                // readText.noVoice.
                findCachedView<TextView>(R.id.detail_ad_tip).text = when (type) {
                    "tip_no_voice" -> if (isHelpReadMode()) detail?.readText?.noVoice ?: "" else detail?.text?.noVoice ?: ""
                    "tip_no_short_voice" -> if (isHelpReadMode()) detail?.readText?.noVoice ?: "" else detail?.text?.noShortVoice ?: ""
                    "tip_failed" -> if (isHelpReadMode()) detail?.readText?.failed ?: "" else detail?.text?.failed ?: ""
                    "tip_no_net" -> "未检测到网络，请检查并重新连接网络"
                    "tip_voice_repeat" -> if (isHelpReadMode()) detail?.readText?.voiceRepeat ?: "" else detail?.text?.voiceRepeat ?: ""
                    else -> return
                }
            }
        }
    }

    /**
     * Updates the page through handleErrorType, then notifies the result listener with code 4001
     * and the engine code as a string.
     */
    override fun handleError(errorCode: Int) {
        handleErrorType(errorCode)
        SpeechVoice.mVoiceResultListener?.voiceError(4001, errorCode.toString())
    }

    /**
     * Lazily creates the shared MediaPlayerHelper with double-checked locking on its class. If
     * construction throws, the exception is printed and instance stays null.
     */
    private fun obtainMediaPlayerHelper(): MediaPlayerHelper {
        if (MediaPlayerHelper.instance == null) {
            synchronized(MediaPlayerHelper::class.java) {
                if (MediaPlayerHelper.instance == null) {
                    try {
                        MediaPlayerHelper.instance = MediaPlayerHelper()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
        return MediaPlayerHelper.instance!!
    }

    /**
     * Releases what handleIntent and setupVoice set up: the EventBus registration, lists, media
     * player and shared helper, timers, guide animations, receivers, the shared AudioPlayer's
     * player, and the recognizer. Receiver errors are caught, so a failed unregister does not stop
     * the later steps.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        posterImageList.clear()
        introMap.clear()
        //停止播放，释放资源
        obtainMediaPlayerHelper()
        // The player cannot be used after release. The helper singleton is then cleared so a later
        // activity creates a fresh one.
        mediaPlayer.reset()
        mediaPlayer.release()
        if (MediaPlayerHelper.instance != null) {
            MediaPlayerHelper.instance = null
        }
        timerTaskManager.cancel()
        voiceHelper.run {
            stopAnim = true
            stopGuideAnim()
            cancelAnim()
        }

        countDownTimer?.cancel()
        countDownTimer = null
        findCachedView<ConstraintLayout>(R.id.rootLayout).clearAnimation()
        try {
            val receiver = helpReadVolumeReceiver
            if (receiver != null) {
                try {
                    receiver.context.unregisterReceiver(receiver)
                } catch (e: Throwable) {
                }
            }
            unregisterReceiver(installReceiver)
        } catch (e: Throwable) {
            AppUtils.logE("解除广播报错" + e.message)
        }
        AudioPlayer.getInstance().run {
            player?.reset()
            player?.release()
            player = null
        }

        // 释放语音识别
        val engine = voiceManager.getEngine()
        // Tears down the recognizer only when one exists with a live asr. It cancels recognition,
        // sends asr.kws.unload when kwsLoaded is set, removes the listener, and clears the static
        // initialized flag. RecognizerUtils.release runs only when initialized is already false at
        // that point.
        val recognizer = engine.baiduRecognizer
        if (recognizer != null && recognizer.asr != null) {
            AppUtils.logD("取消识别")
            if (!BaiduRecognizer.initialized) {
                RecognizerUtils.release()
                AppUtils.logE("release() was called")
            }
            recognizer.asr?.send("asr.cancel", "{}", null, 0, 0)
            if (BaiduRecognizer.kwsLoaded) {
                recognizer.asr?.send("asr.kws.unload", null, null, 0, 0)
                BaiduRecognizer.kwsLoaded = false
            }
            recognizer.asr?.unregisterListener(recognizer.eventListener)
            recognizer.asr = null
            BaiduRecognizer.initialized = false
        }
        // Clears the engine's references to this activity, its recorder and its recognizer last.
        engine.activity = null
        engine.baiduRecognizer = null
        engine.recorder = null
    }

    /**
     * While the introduction plays, pausing the activity pauses the audio and stops the timer
     * task. The paused flag also makes openWebPage defer on Android 10 and later.
     */
    override fun onPause() {
        super.onPause()
        paused = true
        if (introPlaying) {
            obtainMediaPlayerHelper()
            if (mediaPlayer.isPlaying) mediaPlayer.pause()
            timerTaskManager.cancel()
        }
    }

    /**
     * Consumes the back key so it never reaches the default handler; the page ends only through
     * the close buttons and the finish calls.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    // 请求音频焦点
    fun requestAudioFocus() {
        // Asks for permanent focus on the music stream with no change listener; any failure is
        // ignored.
        try {
            val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
            audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
        } catch (e: Throwable) {
        }
    }

    /**
     * 展示应用信息页或通知显示 web 页
     */
    fun openAppInfoOrDetail() {
        // Chooses between the native app-info page and the web page. The app-info page opens when
        // hasAdvertAppInfo is true and the show type is exactly sdk. Otherwise, unless a deferred
        // open is pending, the root slides out and a show_web_ui event is posted for a subscriber
        // to handle.
        if (hasAdvertAppInfo && adAppInfoShowType == "sdk") {
            val intent = Intent(this@SpeechVoiceActivity, SpeechVoiceAppInfoActivity::class.java)
            intent.putExtra(PARAM_DATA, adDetail)
            startActivity(intent)
        } else {
            if (!shouldFinish) {
                val slideOutLeft = AnimationUtils.loadAnimation(this@SpeechVoiceActivity, R.anim.xz_voice_slide_out_left)
                findCachedView<ConstraintLayout>(R.id.rootLayout).startAnimation(slideOutLeft)
                // 通知显示 web ui
                EventBus.getDefault().post(Speech_EventBusEntity("show_web_ui", Bundle()))
            }
        }
    }

    /**
     * Opens SpeechWebLocationActivity with the ad, its logo URL, logId and overPageData. When
     * paused on Android 10 or later, it only sets shouldFinish, and onResume then calls this
     * method with showRootLayout true and finishes.
     */
    fun openWebPage(showRootLayout: Boolean = false) {
        // Android 10 及以上在后台时不打开页面，回到前台后再打开
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && paused) {
            shouldFinish = true
        } else {
            shouldFinish = false
            adDetail?.let { response ->
                val detail = response.data
                val targetUrl = "https://voicefront.example?sdk=1&versionCode=28#"
                val logoUrl: String = detail.iconUrl
                val logId: String = detail.logId
                // transparent is true only for mode 2. WebConfig is passed explicitly as a null
                // Serializable.
                val transparent = detail.mode == 2
                Intent(this, SpeechWebLocationActivity::class.java).run {
                    putExtra("url", targetUrl)
                    putExtra("logId", logId)
                    putExtra("logoUrl", logoUrl)
                    putExtra("WebConfig", null as Serializable?)
                    putExtra("transparent", transparent)
                    putExtra("data", response)
                    putExtra("overPageData", overPageData)
                    putExtra("showRootLayout", showRootLayout)
                    startActivity(this)
                }
            }
        }
    }

    /**
     * Clears paused first, so a deferred openWebPage(true) takes the opening branch instead of
     * deferring again before finish. If the introduction was playing, it resumes the audio, the
     * timer task and audio focus.
     */
    override fun onResume() {
        super.onResume()
        paused = false
        if (shouldFinish) {
            openWebPage(true)
            finish()
        }
        if (introPlaying) {
            obtainMediaPlayerHelper()
            if (!mediaPlayer.isPlaying) mediaPlayer.start()
            timerTaskManager.start()
            requestAudioFocus()
        }
    }

    // region EventBus
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onEvent(response: Speech_EventBusEntity) {
        // Handles events posted through EventBus, including sticky ones delivered at registration.
        // For package_added, the added package in package:<name> form is compared first with
        // retryInstallResponse's package and then with the ad's package, and at most one install
        // report is sent. close_voice_activity clears the root animation, unregisters this
        // subscriber and finishes.
        when (response.msg) {
            "package_added" -> {
                val addedPackage = response.data.getString("add_package")
                var success = false
                (retryInstallResponse)?.let {
                    // An empty package string never matches. A match reports with the retry
                    // response's ids and ends the search through the return below.
                    if (TextUtils.isEmpty(addedPackage).not() && addedPackage == ("package:" + it.data.packageName)) {
                        it.data.let { responseBean ->
                            with(responseBean) {
                                val installInfo = AppDownloadSuccessInfo(pageId, adId, logId, titleId, sloganId, addedPackage)
                                AdInstallManager.reportInstallSuccess(installInfo)
                            }
                        }
                        success = true
                    }
                }
                if (success) return
                adDetail?.let { detailResponse ->
                    if (TextUtils.isEmpty(addedPackage).not() && addedPackage == ("package:" + detailResponse.data.packageName)) {
                        with(detailResponse.data) {
                            // Converts the ad bean's ids with toInt, so they must be numeric
                            // strings.
                            val installInfo = AppDownloadSuccessInfo(pageId.toInt(), adId.toInt(), logId.toInt(), titleId.toInt(), sloganId.toInt(), addedPackage)
                            AdInstallManager.reportInstallSuccess(installInfo)
                        }
                    }
                }
            }
        }
        when (response.msg) {
            "close_voice_activity" -> {
                findCachedView<ConstraintLayout>(R.id.rootLayout).clearAnimation()
                // Unregistering here stops further events from reaching the finishing page.
                EventBus.getDefault().unregister(this)
                finish()
            }
        }
    }
    // endregion
}
