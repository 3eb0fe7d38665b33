/*
 * Shows the list of app permissions carried by an ad detail passed in the intent, with a back
 * control and, when not opened from the web page, a control that starts the download. The
 * companion start() packs the ad bean and the isWebOpen flag into the intent, and onCreate reads
 * them back. onCreate binds the shared permission list to its adapter and then fills it. The
 * download control does not download anything itself: it posts a "start_download_app" EventBus
 * event for other subscribers and closes the screen.
 */
package com.lansalix.ad.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Checkable
import androidx.recyclerview.widget.LinearLayoutManager
import com.lansalix.ad.R
import com.lansalix.ad.bean.AppPermission
import com.lansalix.ad.bean.eventbus.Speech_EventBusEntity
import com.lansalix.ad.bean.response.SingleAdDetailBean
import com.lansalix.ad.replacelib.ofs.ActivityPresenter
import com.lansalix.ad.replacelib.ofs.ActivityView
import com.lansalix.ad.replacelib.ofs.AppUtils
import com.lansalix.ad.replacelib.ofs.BaseMvpActivity
import com.lansalix.ad.replacelib.ofs.PermissionAdapter
import androidx.recyclerview.widget.RecyclerView
import org.greenrobot.eventbus.EventBus

class SpeechVoiceAppPermissionActivity : BaseMvpActivity<ActivityView, ActivityPresenter<ActivityView>>() {
    companion object {
        /**
         * Both extras are read back in onCreate under the same keys, "data" and "isWebOpen". The
         * slide-in animation is applied right after startActivity on the caller's Activity.
         */
        fun start(context: Context, bean: SingleAdDetailBean?, isWebOpen: Boolean) {
            val intent = Intent(context, SpeechVoiceAppPermissionActivity::class.java)
            intent.putExtra("data", bean)
            intent.putExtra("isWebOpen", isWebOpen)
            context.startActivity(intent)

            (context as Activity).overridePendingTransition(R.anim.xz_voice_activity_slide_in_right, 0)
        }
    }

    /**
     * The same list instance is handed to the adapter, so changing it and then calling
     * notifyDataSetChanged is how the rows update.
     */
    private val permissionList by lazy { mutableListOf<AppPermission>() }
    private val adapter by lazy { PermissionAdapter(permissionList) }
    var adDetail: SingleAdDetailBean? = null
    /**
     * These view properties call findViewById on every access, so they only work after
     * super.onCreate has set the layout.
     */
    private val tv_progress: View get() = findViewById(R.id.tv_progress)
    private val rv_permission: RecyclerView get() = findViewById(R.id.rv_permission)
    private val iv_back: View get() = findViewById(R.id.iv_back)

    override fun createPresenter(): ActivityPresenter<ActivityView> {
        return ActivityPresenter<ActivityView>()
    }

    override fun getView(): ActivityView {
        return this
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_speech_voice_app_permission
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.xz_voice_activity_slide_in_right, R.anim.xz_voice_activity_slide_out_right)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The portrait lock runs before super.onCreate and is skipped only on API 26.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        super.onCreate(savedInstanceState)

        adDetail = intent.getSerializableExtra("data") as SingleAdDetailBean?
        val isWebOpen = intent.getBooleanExtra("isWebOpen", false)
        // When opened from the web page the download control is hidden, so only the back control
        // remains.
        if (isWebOpen) tv_progress.visibility = View.GONE else tv_progress.visibility = View.VISIBLE

        rv_permission.layoutManager = LinearLayoutManager(this)
        rv_permission.adapter = adapter

        // A failure to register with EventBus is swallowed, and onDestroy swallows the matching
        // unregister failure.
        try {
            EventBus.getDefault().register(this)
        } catch (e: Throwable) {
        }

        tv_progress.setOnClickListener {
            val time = System.currentTimeMillis()
            // Clicks within 800 ms of the last accepted click are ignored, unless the view is
            // Checkable: a click at 1300 after one at 1000 differs by 300 and is dropped.
            if (time - AppUtils.getLastClickTime(tv_progress) > 800 || tv_progress is Checkable) {
                AppUtils.setLastClickTime(tv_progress, time)

                val bundle = Bundle()
                val event = Speech_EventBusEntity("start_download_app", bundle)
                EventBus.getDefault().post(event)
                finish()
            }
        }

        iv_back.setOnClickListener {
            val time = System.currentTimeMillis()
            if (time - AppUtils.getLastClickTime(iv_back) > 800 || iv_back is Checkable) {
                AppUtils.setLastClickTime(iv_back, time)
                finish()
            }
        }

        // If the bean, its data or its appPermissionList is null, the list stays empty and no rows
        // are shown.
        adDetail?.data?.apply {
            appPermissionList?.apply {
                permissionList.clear()
                permissionList.addAll(this)
                adapter.notifyDataSetChanged()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            EventBus.getDefault().unregister(this)
        } catch (e: Throwable) {
        }
    }
}
