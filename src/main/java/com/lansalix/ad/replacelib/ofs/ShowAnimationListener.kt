package com.lansalix.ad.replacelib.ofs

import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.widget.RelativeLayout
import com.lansalix.ad.R
import com.lansalix.ad.bean.eventbus.Speech_EventBusEntity
import com.lansalix.ad.ui.activity.SpeechWebLocationActivity
import org.greenrobot.eventbus.EventBus

/**
 * The landing page slides in over the reading page: it is shown when the slide starts; when it
 * ends the title bar is applied and the reading page below is closed ("close_voice_activity").
 */
class ShowAnimationListener(private val activity: SpeechWebLocationActivity) : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation?) {
        // A missing rootLayout is skipped rather than failing the slide.
        activity.findViewById<RelativeLayout>(R.id.rootLayout)?.visibility = View.VISIBLE
    }

    override fun onAnimationEnd(animation: Animation?) {
        activity.rootLayoutReady = true
        activity.updateTitleBar()
        // The reading page is closed only after the slide ends, so it stays beneath the landing
        // page while that moves in.
        EventBus.getDefault().post(Speech_EventBusEntity("close_voice_activity", Bundle()))
    }

    override fun onAnimationRepeat(animation: Animation?) {
    }
}
