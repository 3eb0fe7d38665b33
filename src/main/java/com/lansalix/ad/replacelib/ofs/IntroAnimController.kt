package com.lansalix.ad.replacelib.ofs

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import com.lansalix.ad.ui.custom.CustomVoiceImage
import com.lansalix.ad.ui.custom.XzVoiceRoundImageView

/**
 * Entrance of the reading screen after the bounce: the card (animView: the poster card or the banner)
 * settles, the tag shows and the ad audio starts, the rest fades in and the slogan hints pop in one
 * after another. next() then goes on once both this show and the ad audio have ended (ready is the
 * barrier between the two): the voice intro if there is one, and after it (next() again, from the
 * intro's end) onShowFinished.
 */
class IntroAnimController internal constructor(
    private val isPoster: Boolean,
    private val hasVoiceIntro: Boolean,
    val animHelper: GuideAnimHelper,
    private val clAdInfo: ConstraintLayout,
    private val ivBg: ImageView,
    private val banner: XzVoiceRoundImageView,
    private val cdPoster: CardView,
    private val clContent: ConstraintLayout,
    internal val recordBtn: CustomVoiceImage,
    private val layoutRead: LinearLayout,
    private val tip: TextView,
    private val posterMask: XzVoiceRoundImageView,
    private val sloganHint: LinearLayout,
    private val slogan1: ImageView,
    private val slogan2: ImageView,
    private val slogan3: ImageView,
    private val listener: IntroAnimListener
) {
    /** Set by whichever of the show and the ad audio ends first; the second one calls next(). */
    var ready = false

    /**
     * Poster screens animate the card, others the banner.
     */
    val animView: View = if (isPoster) cdPoster else banner

    // 0 showing, 1 voice intro playing, 2 finished
    private var step = 0

    fun startShow() {
        val settle = AnimatorSet().apply {
            // Starts from the scale and offset the bounce left, read when startShow runs.
            playTogether(
                ObjectAnimator.ofFloat(animView, "scaleX", animView.scaleX, 1f),
                ObjectAnimator.ofFloat(animView, "scaleY", animView.scaleY, 1f),
                ObjectAnimator.ofFloat(animView, "translationY", animView.translationY, 0f)
            )
            duration = 300
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // The ad audio starts here, so it overlaps the fade and the slogans. ready
                    // then waits for whichever ends last.
                    listener.onShowTag()
                    listener.onPlayAdAudio()
                }
            })
        }

        // The poster mask fades in only on poster screens.
        val fadeViews = mutableListOf<View>(ivBg, clAdInfo, clContent, layoutRead, tip)
        if (isPoster) {
            fadeViews.add(posterMask)
        }
        val fade = AnimatorSet().apply {
            playTogether(fadeViews.map { ObjectAnimator.ofFloat(it, "alpha", 0f, 1f) })
            duration = 300
            addListener(object : AnimatorListenerAdapter() {
                // Each slogan is set to scale 0 as the fade starts, so it stays hidden until its
                // turn in the sequence.
                override fun onAnimationStart(animation: Animator) {
                    fadeViews.forEach { it.visibility = View.VISIBLE }
                    sloganHint.visibility = View.VISIBLE
                    listOf(slogan1, slogan2, slogan3).forEach {
                        it.scaleX = 0f
                        it.scaleY = 0f
                    }
                }
            })
        }

        val slogans = AnimatorSet().apply {
            // Each slogan pops in over 150 ms after the one before, 450 ms in all. The whole show
            // is 300 + 300 + 450 = 1050 ms.
            playSequentially(listOf(slogan1, slogan2, slogan3).map {
                AnimatorSet().apply {
                    playTogether(
                        ObjectAnimator.ofFloat(it, "scaleX", 0f, 1f),
                        ObjectAnimator.ofFloat(it, "scaleY", 0f, 1f)
                    )
                    duration = 150
                }
            })
        }

        val show = AnimatorSet()
        show.playSequentially(settle, fade, slogans)
        show.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // Whichever ends second, the show or the ad audio, calls next().
                if (ready) next() else ready = true
            }
        })
        animHelper.track(show)
        show.start()
    }

    fun next() {
        // At step 2 nothing matches, so a late or repeated next() does nothing.
        when (step) {
            0 -> {
                if (hasVoiceIntro) {
                    // step changes before the callbacks, so the next() from the intro's end takes
                    // branch 1.
                    step = 1
                    recordBtn.showIntroduce()
                    listener.onPlayIntroduce()
                } else {
                    step = 2
                    listener.onShowFinished()
                }
            }
            1 -> {
                step = 2
                listener.onShowFinished()
            }
        }
    }
}
