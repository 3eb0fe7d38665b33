/*
 * Close handler that, after a per-view debounce, hides the activity's guides, reports a
 * close-click event when a current ad is loaded, posts an unread-exit notice with the activity's
 * ad id, and then calls ActivityStack.finishAll, so both posts are issued before that call.
 */
package com.lansalix.ad.ui.activity

import android.view.View
import android.widget.Checkable

import com.lansalix.ad.bean.request.ReportInfo
import com.lansalix.ad.bean.request.UnreadExit
import com.lansalix.ad.bean.response.SingleAdDetailBean
import com.lansalix.ad.entrance.SpeechVoice
import com.lansalix.ad.replacelib.ofs.ActivityStack
import com.lansalix.ad.replacelib.ofs.ApiCallback
import com.lansalix.ad.replacelib.ofs.ApiConfig
import com.lansalix.ad.replacelib.ofs.AppUtils
import com.lansalix.ad.replacelib.ofs.GsonUtils
import com.lansalix.ad.replacelib.ofs.UnreadExitCallback

class CountDownCloseClickListener(
    private val target: View,
    private val interval: Long,
    private val activity: SpeechVoiceActivity
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val currentTimeMillis = System.currentTimeMillis()
        val isCheckable = target is Checkable
        // Example: interval 800, last click at 1000, now 1500 gives 500, which is not over 800, so
        // the tap is ignored; a Checkable target always passes.
        if ((currentTimeMillis - AppUtils.getLastClickTime(target)) > interval || isCheckable) {
            AppUtils.setLastClickTime(target, currentTimeMillis)
            activity.hideGuides()
            SpeechVoice.mCurrentAdDetailBean?.data?.let {
                val trackId = AppUtils.getSpValue("speech_track_id", "") as String
                // The timestamp is in whole seconds; the report uses the global current ad, while
                // the exit notice uses the activity's adDetail, whose id may be null.
                val reportInfo = ReportInfo(
                    trackId, "reading_close_click", "1", "3.0.0.0", it.adId,
                    it.sloganId, (System.currentTimeMillis() / 1000).toString(), ""
                )
                AppUtils.postJson(ApiConfig.REPORT_URL, GsonUtils.toJson(reportInfo), ApiCallback())
            }
            val adId = activity.adDetail?.data?.adId
            val unreadExit = UnreadExit(adId, "close")
            val unreadExitJson = GsonUtils.toJson(unreadExit)
            AppUtils.postJson(
                ApiConfig.UNREAD_EXIT_URL,
                unreadExitJson,
                UnreadExitCallback()
            )
            ActivityStack.finishAll()
        }
    }
}
