package com.lansalix.ad.replacelib.ofs

import android.content.Intent
import com.lansalix.ad.bean.request.BaseAdInfo
import com.lansalix.ad.bean.response.HomeRedPackageBean
import com.lansalix.ad.ui.activity.SpeechMoreAdActivity
import com.lansalix.ad.ui.activity.SpeechWebActivity

/**
 * An ad picked on the more-ads page: opens its red-packet page (fromPage 2 = from this list).
 */
class ItemClickListener(private val activity: SpeechMoreAdActivity) : PackageAdapter.OnItemClickListener {
    override fun onItemClick(position: Int, bean: HomeRedPackageBean.DataBean) {
        val info = BaseAdInfo().apply {
            fromPage = 2
            // Ids that are not numeric become 0 instead of failing.
            logId = bean.logId.toIntOrNull() ?: 0
            adId = bean.adId.toIntOrNull() ?: 0
            iconUrl = bean.iconUrl
        }
        val intent = Intent(activity, SpeechWebActivity::class.java)
        // The same URL is passed under both keys.
        intent.putExtra("url", bean.url)
        intent.putExtra("extra_url", bean.url)
        intent.putExtra("showNavLayout", true)
        intent.putExtra("baseAdInfo", info)
        activity.startActivity(intent)
    }
}
