package com.lansalix.ad.replacelib.ofs

import android.content.Context
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

/**
 * Slows the poster pager's page changes down so that a switch during the voice intro glides over.
 */
class ViewPagerHelper {

    /** Scroll speed of a page change, in milliseconds per inch. */
    var millisPerInch = 200f

    /**
     * Lays out like the pager's own layout manager (same orientation) and runs smooth scrolls itself,
     * at millisPerInch.
     */
    inner class LayoutManagerWrapper(context: Context, original: LinearLayoutManager) :
        LinearLayoutManager(context, original.orientation, original.reverseLayout) {

        /**
         * Only smooth scrolls get the slower speed; scrollToPosition still jumps without
         * animation.
         */
        override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State?, position: Int) {
            val scroller = object : LinearSmoothScroller(recyclerView.context) {
                override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
                    // Milliseconds per pixel: 200 ms per inch at 440 dpi is about 0.45 ms per
                    // pixel, so a 1080 px page takes roughly 490 ms.
                    return millisPerInch / displayMetrics.densityDpi
                }
            }
            scroller.targetPosition = position
            startSmoothScroll(scroller)
        }
    }
}
