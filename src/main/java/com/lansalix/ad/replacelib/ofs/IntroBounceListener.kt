package com.lansalix.ad.replacelib.ofs

import android.animation.Animator

/**
 * When the entrance bounce ends, the controller shows the rest of the screen.
 */
class IntroBounceListener(private val controller: IntroAnimController) : Animator.AnimatorListener {

    override fun onAnimationStart(animation: Animator) {
    }

    override fun onAnimationEnd(animation: Animator) {
        controller.startShow()
    }

    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationRepeat(animation: Animator) {
    }
}
