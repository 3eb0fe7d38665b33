package com.lansalix.ad.replacelib.ofs

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.OvershootInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * Animations of the reading screen: the entrance bounce and show sequence, and the guides (a
 * pulsing microphone with a pressing finger, the bottom text popping in).
 */
class GuideAnimHelper {

    companion object {
        /**
         * Pops the bottom guide text in from its bottom centre.
         */
        fun showBottomGuide(view: ConstraintLayout) {
            // Width and height are 0 until layout, so the pivot is set once the view is measured.
            view.post {
                view.pivotX = view.width / 2f
                view.pivotY = view.height.toFloat()
            }
            view.scaleX = 0f
            view.scaleY = 0f
            AnimatorSet().apply {
                playTogether(
                    ObjectAnimator.ofFloat(view, "scaleX", 0f, 1f),
                    ObjectAnimator.ofFloat(view, "scaleY", 0f, 1f)
                )
                duration = 300
                // Overshoot scales briefly past 1 before settling, which gives the pop.
                interpolator = OvershootInterpolator()
                start()
            }
        }
    }

    /** While true the guide animations do not go on repeating. */
    var stopAnim = false

    var bounceAnimator: ObjectAnimator? = null

    private val guideAnimators = mutableListOf<Animator>()
    private val guideViews = mutableListOf<View>()
    private val showAnimators = mutableListOf<Animator>()

    /**
     * Shows the microphone guide: the microphone pulses and, when given, the finger presses on it,
     * until stopGuideAnim.
     */
    fun showMicrophoneGuide(isPoster: Boolean, guide: LinearLayout, mic: ImageView, longClick: ImageView?) {
        // Clears any running guide first, so repeated calls never stack animators.
        stopGuideAnim()
        // Checked after the reset, so views are put back even when no guide starts.
        if (stopAnim) {
            return
        }
        guide.visibility = View.VISIBLE
        // Pulses to 115% and back in each 800 ms cycle.
        val pulse = ObjectAnimator.ofPropertyValuesHolder(
            mic,
            PropertyValuesHolder.ofFloat("scaleX", 1f, 1.15f, 1f),
            PropertyValuesHolder.ofFloat("scaleY", 1f, 1.15f, 1f)
        )
        guideViews.add(mic)
        guideAnimators.add(pulse)
        longClick?.let {
            it.visibility = View.VISIBLE
            // The poster layout has less room under the card, so the finger moves less there.
            val distance = (if (isPoster) 6 else 10) * it.resources.displayMetrics.density
            guideViews.add(it)
            guideAnimators.add(ObjectAnimator.ofFloat(it, "translationY", 0f, distance, 0f))
        }
        // Every guide animator repeats forever and stops only when cancelled.
        guideAnimators.forEach { animator ->
            (animator as ValueAnimator).repeatCount = ValueAnimator.INFINITE
            animator.duration = 800
            animator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationRepeat(animation: Animator) {
                    // Checked at each repeat, so setting stopAnim ends the guide at the end of a
                    // cycle, not mid-way.
                    if (stopAnim) {
                        animation.cancel()
                    }
                }
            })
            animator.start()
        }
    }

    /**
     * Stops the guide animations and puts the animated views back.
     */
    fun stopGuideAnim() {
        // The list is emptied before cancelling, so the next guide starts from an empty list.
        val animators = ArrayList(guideAnimators)
        guideAnimators.clear()
        animators.forEach {
            // Listeners go first, so cancel runs none of them.
            it.removeAllListeners()
            it.cancel()
        }
        // Cancel leaves views at their current frame, so scale and offset are reset by hand.
        guideViews.forEach {
            it.scaleX = 1f
            it.scaleY = 1f
            it.translationY = 0f
        }
        guideViews.clear()
    }

    /** Keeps an entrance animation so that cancelAnim can stop it. */
    fun track(animator: Animator) {
        // Kept until cancelAnim clears the list.
        showAnimators.add(animator)
    }

    /**
     * Stops the entrance bounce and show sequence without calling their listeners, and forgets the
     * bounce so that the next entrance creates and starts a new one.
     */
    fun cancelAnim() {
        // Listeners go first, so cancel does not start the next step of the sequence.
        bounceAnimator?.removeAllListeners()
        bounceAnimator?.cancel()
        bounceAnimator = null
        val animators = ArrayList(showAnimators)
        showAnimators.clear()
        animators.forEach {
            it.removeAllListeners()
            it.cancel()
        }
    }
}
