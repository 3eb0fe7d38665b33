package com.lansalix.ad.replacelib.ofs

import android.app.Activity
import com.lansalix.ad.ui.activity.SpeechMoreAdActivity
import java.util.Stack

/**
 * The SDK's open screens, oldest first. A screen pushed twice is kept once.
 */
object ActivityStack {

    val activities: Stack<Activity> = object : Stack<Activity>() {
        override fun push(item: Activity): Activity {
            // Activities compare by identity, so a screen pushed again keeps its first place.
            if (!contains(item)) {
                super.push(item)
            }
            return item
        }
    }

    /**
     * Finishes every SDK screen.
     */
    fun finishAll() {
        AppUtils.runOnMain {
            // Copied and cleared before finishing, so the loop doesn't walk the stack while it
            // changes; newest first.
            val all = ArrayList(activities)
            activities.clear()
            all.reversed().forEach {
                if (!it.isFinishing) it.finish()
            }
        }
    }

    /**
     * Finishes the screens above the more-ads page (the SDK's home).
     */
    fun finishToHome() {
        AppUtils.runOnMain {
            // Stops at the topmost more-ads page. If none is open, every screen is finished.
            while (activities.isNotEmpty() && activities.peek() !is SpeechMoreAdActivity) {
                val top = activities.pop()
                if (!top.isFinishing) top.finish()
            }
        }
    }

    fun backToHome() = finishToHome()
}
