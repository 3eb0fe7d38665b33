package com.lansalix.ad.replacelib.ofs

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.widget.ImageView

/**
 * The "tap here" hand over the download button: presses again and again until stopped.
 */
class HandAnimHelper {

    /**
     * Read at the end of each press: setting it lets the current press finish, then the hand is
     * reset and hidden.
     */
    var stopped: Boolean = false

    private var animatorSet: AnimatorSet? = null

    fun start(view: ImageView) {
        stopped = false
        // Cancelling the earlier set makes its listener reset the view instead of restarting it,
        // so only one loop runs at a time.
        animatorSet?.cancel()
        // 12 dp in pixels, e.g. 36 px at density 3.
        val distance = 12 * view.resources.displayMetrics.density
        val set = AnimatorSet()
        set.playTogether(
            ObjectAnimator.ofFloat(view, "translationY", 0f, distance, 0f),
            ObjectAnimator.ofFloat(view, "scaleX", 1f, 0.85f, 1f),
            ObjectAnimator.ofFloat(view, "scaleY", 1f, 0.85f, 1f)
        )
        set.duration = 900
        set.addListener(object : AnimatorListenerAdapter() {
            private var cancelled = false

            override fun onAnimationCancel(animation: Animator) {
                cancelled = true
            }

            override fun onAnimationEnd(animation: Animator) {
                // The loop also stops once the hand leaves the window, with its offset and scale
                // put back.
                if (stopped || cancelled || !view.isAttachedToWindow) {
                    view.translationY = 0f
                    view.scaleX = 1f
                    view.scaleY = 1f
                    if (stopped) view.visibility = View.INVISIBLE
                    return
                }
                // Each press lasts 900 ms, then pauses 300 ms before the next, so one press every
                // 1.2 s.
                animation.startDelay = 300
                animation.start()
            }
        })
        animatorSet = set
        set.start()
    }
}
