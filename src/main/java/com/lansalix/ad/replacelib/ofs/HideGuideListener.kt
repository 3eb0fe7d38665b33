package com.lansalix.ad.replacelib.ofs

import android.animation.Animator
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * Hides the bottom guide once it has shrunk away, and restores its scale for the next time.
 */
class HideGuideListener(private val view: ConstraintLayout) : Animator.AnimatorListener {

    override fun onAnimationStart(animation: Animator) {
    }

    override fun onAnimationEnd(animation: Animator) {
        view.visibility = View.GONE
        view.scaleX = 1f
        view.scaleY = 1f
    }

    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationRepeat(animation: Animator) {
    }
}
