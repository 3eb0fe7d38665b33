package com.lansalix.ad.replacelib.ofs

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * Hides the bottom guide once it has shrunk away, and restores its scale for the next time.
 */
class HideGuideListener(private val view: ConstraintLayout) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        view.visibility = View.GONE
        // Scale goes back to 1 while hidden, so the next show starts at full size.
        view.scaleX = 1f
        view.scaleY = 1f
    }
}
