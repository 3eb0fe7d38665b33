package com.lansalix.ad.replacelib.ofs

import android.view.View
import android.widget.LinearLayout
import com.lansalix.ad.R
import com.lansalix.ad.ui.activity.SpeechWebActivityDirect

/**
 * Hides the success tip above the page once the user scrolls the page down.
 */
class ScrollChangeListener(private val activity: SpeechWebActivityDirect) : View.OnScrollChangeListener {
    override fun onScrollChange(v: View?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        // Only a downward scroll away from the top counts, and tipShown makes the tip hide just
        // once.
        if (!activity.tipShown && scrollY > oldScrollY && scrollY > 0) {
            activity.tipShown = true
            activity.findViewById<LinearLayout>(R.id.ll_top_tip_layout)?.visibility = View.GONE
        }
    }
}
