/*
 * Close handler for the reading page, with the same per-view debounce as the countdown close. Each
 * accepted click reports a close-click event when a current ad exists. The first click while
 * showNewUserGuide is set only reveals the close-hint guide, and later clicks open the exit
 * dialog.
 */
package com.lansalix.ad.ui.activity

import android.view.View
import android.widget.Checkable
import android.widget.ImageView

import com.lansalix.ad.R
import com.lansalix.ad.bean.request.ReportInfo
import com.lansalix.ad.bean.response.SingleAdDetailBean
import com.lansalix.ad.entrance.SpeechVoice
import com.lansalix.ad.replacelib.ofs.ApiCallback
import com.lansalix.ad.replacelib.ofs.ApiConfig
import com.lansalix.ad.replacelib.ofs.AppUtils
import com.lansalix.ad.replacelib.ofs.GsonUtils
import com.lansalix.ad.replacelib.ofs.ReadingExitDialog
import com.lansalix.ad.ui.custom.XzVoiceRoundImageView

class ReadingCloseClickListener(
    private val target: View,
    private val interval: Long,
    private val activity: SpeechVoiceActivity
) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        val currentTimeMillis = System.currentTimeMillis()
        val isCheckable = target is Checkable
        // Accepted when more than interval ms have passed since the last accepted click on target,
        // and always accepted for a Checkable target.
        if ((currentTimeMillis - AppUtils.getLastClickTime(target)) > interval || isCheckable) {
            AppUtils.setLastClickTime(target, currentTimeMillis)
            SpeechVoice.mCurrentAdDetailBean?.data?.let {
                val trackId = AppUtils.getSpValue("speech_track_id", "") as String
                val reportInfo = ReportInfo(
                    trackId, "reading_close_click", "1", "3.0.0.0", it.adId,
                    it.sloganId, (System.currentTimeMillis() / 1000).toString(), ""
                )
                AppUtils.postJson(ApiConfig.REPORT_URL, GsonUtils.toJson(reportInfo), ApiCallback())
            }
            // 判断是否是首次点击 关闭按钮
            if (activity.showNewUserGuide) {
                // Cleared first, so the next tap reaches the exit dialog instead of the guide.
                activity.showNewUserGuide = false
                activity.findCachedView<XzVoiceRoundImageView>(R.id.close_hint_mask)?.visibility = View.VISIBLE
                activity.findCachedView<ImageView>(R.id.iv_guide_arrow)?.visibility = View.VISIBLE
                activity.findCachedView<ImageView>(R.id.iv_guide_long_click)?.setImageResource(R.drawable.xz_voice_guide_long_click)
            } else {
                // prepareExitDialog runs before the dialog is built.
                activity.prepareExitDialog()
                ReadingExitDialog(
                    activity, activity.adDetail?.data,
                    activity.pageConfig?.data?.readingPageExitAlter
                ).apply {
                    // The dialog is not shown while the activity is finishing, but onAction is
                    // assigned after apply either way; that callback asks for guide type 5.
                    if (!activity.isFinishing) {
                        show()
                    }
                }.onAction = {
                    activity.showGuideByType(guideType = 5)
                }
            }
        }
    }
}
