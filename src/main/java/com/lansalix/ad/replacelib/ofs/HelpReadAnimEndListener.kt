package com.lansalix.ad.replacelib.ofs

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import com.lansalix.ad.ui.custom.HelpReadAnimTv

/**
 * At the end of a character's turn moves on to the next character and runs the animator again, so
 * the whole text takes the duration given to onAnim; after the last one the text is drawn plain and
 * the view's end listener is called.
 */
class HelpReadAnimEndListener(private val view: HelpReadAnimTv) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        // An animator replaced by a newer one (reversed and dropped) no longer drives the view.
        if (animation !== view.animator) {
            return
        }
        // A null message counts as empty, so the animation ends at once.
        val length = view.message?.length ?: 0
        // The last index is length - 1: for 5 characters the turns run for indices 0 to 4.
        if (view.isAnimating && view.currentIndex < length - 1) {
            view.currentIndex = view.currentIndex + 1
            // Restarted from a post, not from inside onAnimationEnd. The check is repeated there
            // because the animator may be replaced in between.
            view.post {
                if (animation === view.animator) {
                    animation.start()
                }
            }
        } else {
            // -1 for both indices means no character is enlarged.
            view.isAnimating = false
            view.currentIndex = -1
            view.lastIndex = -1
            view.invalidate()
            view.notifyAnimEnd()
        }
    }
}
