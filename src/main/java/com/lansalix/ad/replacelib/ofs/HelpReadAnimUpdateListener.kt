package com.lansalix.ad.replacelib.ofs

import android.animation.ValueAnimator
import com.lansalix.ad.ui.custom.HelpReadAnimTv

/**
 * One pass of the help-read animator is one character's turn: the character at currentIndex is
 * drawn enlarged and the one before it goes back to normal.
 */
class HelpReadAnimUpdateListener(private val view: HelpReadAnimTv) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        if (!view.isAnimating || animation !== view.animator) {
            return
        }
        // The first pass starts from -1, the idle value, so it moves to the first character.
        if (view.currentIndex < 0) {
            view.currentIndex = 0
        }
        // On the first character this is -1, so no earlier character needs restoring.
        view.lastIndex = view.currentIndex - 1
        view.invalidate()
    }
}
