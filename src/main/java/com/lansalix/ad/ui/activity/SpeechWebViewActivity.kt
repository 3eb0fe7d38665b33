/*
 * Shows a web page titled as a privacy policy, in a WebView locked to portrait, with a close
 * button and an optional action area. launch() sets the "url" and "isWebOpen" extras and plays a
 * slide-in animation, and isWebOpen true hides the action area. Tapping the action area posts a
 * "start_download_app" EventBus event and closes the screen, so other subscribers start the
 * download. finish is overridden so that every close plays the slide-out animation.
 */
package com.lansalix.ad.ui.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.WebSettings
import android.widget.Checkable
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.lansalix.ad.R
import com.lansalix.ad.bean.eventbus.Speech_EventBusEntity
import com.lansalix.ad.replacelib.ofs.ActivityPresenter
import com.lansalix.ad.replacelib.ofs.ActivityView
import com.lansalix.ad.replacelib.ofs.AppUtils
import com.lansalix.ad.replacelib.ofs.BaseMvpActivity
import com.lansalix.ad.replacelib.ofs.PrivacyChromeClient
import com.lansalix.ad.replacelib.ofs.PrivacyWebViewClient
import com.lansalix.ad.ui.custom.CountDownCloseImg
import com.lansalix.ad.ui.custom.LollipopFixedWebView
import org.greenrobot.eventbus.EventBus

class SpeechWebViewActivity : BaseMvpActivity<ActivityView, ActivityPresenter<ActivityView>>() {
    override fun createPresenter(): ActivityPresenter<ActivityView> = ActivityPresenter()
    override fun getView(): ActivityView = this
    override fun getLayoutId(): Int = R.layout.activity_speech_web_view
    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Portrait is locked on every API level except 26.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // isWebOpen true hides the download action area; false or a missing extra shows it.
        if (intent.getBooleanExtra("isWebOpen", false)) findViewById<ConstraintLayout>(R.id.tv_progress).visibility = View.GONE else findViewById<ConstraintLayout>(R.id.tv_progress).visibility = View.VISIBLE
        // Exceptions from registration are swallowed, here and in onDestroy; greenrobot EventBus
        // throws when it finds no @Subscribe methods on the subscriber.
        try { EventBus.getDefault().register(this) } catch (t: Throwable) { }
        findViewById<CountDownCloseImg>(R.id.icon_back).setTintColor(R.drawable.xz_voice_web_close, "#333333")
        findViewById<CountDownCloseImg>(R.id.icon_back).setOnClickListener {
            // ignore repeated clicks within 800 ms
            val currentTimeMillis = System.currentTimeMillis()
            // The same 800 ms click throttle is used on the action area below.
            if (currentTimeMillis - AppUtils.getLastClickTime(it) > 800L || it is Checkable) {
                AppUtils.setLastClickTime(it, currentTimeMillis)
                finish()
            }
        }
        findViewById<ConstraintLayout>(R.id.tv_progress).setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - AppUtils.getLastClickTime(it) > 800L || it is Checkable) {
                AppUtils.setLastClickTime(it, currentTimeMillis)
                // The event carries an empty Bundle; subscribers tell it apart only by its
                // "start_download_app" msg.
                val entity = Speech_EventBusEntity("start_download_app", Bundle())
                EventBus.getDefault().post(entity)
                finish()
            }
        }
        findViewById<TextView>(R.id.status_bar_title).text = "隐私政策"
        // Called with a zero delay, unlike the ad screen, which passes the ad's delaySeconds.
        findViewById<CountDownCloseImg>(R.id.icon_back).showClose(0)
        findViewById<LollipopFixedWebView>(R.id.web_view).webViewClient = PrivacyWebViewClient(this)
        findViewById<LollipopFixedWebView>(R.id.web_view).webChromeClient = PrivacyChromeClient(this)
        findViewById<LollipopFixedWebView>(R.id.web_view).requestFocusFromTouch()
        val webSettings = findViewById<LollipopFixedWebView>(R.id.web_view).settings
        webSettings.javaScriptEnabled = true
        webSettings.pluginState = WebSettings.PluginState.ON
        webSettings.mediaPlaybackRequiresUserGesture = true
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
        webSettings.mediaPlaybackRequiresUserGesture = false
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        // Null when the activity is started without launch(), because nothing else sets this
        // extra.
        val url = intent.getStringExtra("url")
        findViewById<LollipopFixedWebView>(R.id.web_view).loadUrl(url)
    }
    override fun onDestroy() { super.onDestroy(); try { EventBus.getDefault().unregister(this) } catch (t: Throwable) { } }
    companion object {
        /**
         * context must be an Activity: the cast runs after startActivity, so any other Context
         * throws once the screen has already started.
         */
        fun launch(context: Context, url: String, isWebOpen: Boolean) {
            val intent = Intent(context, SpeechWebViewActivity::class.java)
            intent.putExtra("url", url)
            intent.putExtra("isWebOpen", isWebOpen)
            context.startActivity(intent); (context as Activity).overridePendingTransition(R.anim.xz_voice_activity_slide_in_right, 0)
        }
    }
    /**
     * Every close path goes through here, so both the close button and the action area play the
     * slide-out animation.
     */
    override fun finish() { super.finish(); overridePendingTransition(R.anim.xz_voice_activity_slide_in_right, R.anim.xz_voice_activity_slide_out_right) }
}
