package com.lansalix.ad.replacelib.ofs

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

/**
 * When the entrance bounce ends, the controller shows the rest of the screen.
 */
class IntroBounceListener(private val controller: IntroAnimController) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        // startShow reads the card's current scale and offset, so it must run after the bounce has
        // set them.
        controller.startShow()
    }
}
