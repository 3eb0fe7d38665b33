/*
 * Each call builds a fresh 10-pixel horizontal shake; with one repeat it runs two 1000 ms passes,
 * four oscillations in total.
 */
package com.lansalix.ad.ui.activity

import android.view.animation.CycleInterpolator
import android.view.animation.TranslateAnimation

object ShakeAnimationFactory : Function0<TranslateAnimation> {
    override fun invoke(): TranslateAnimation = TranslateAnimation(0f, 10f, 0f, 0f).apply {
        interpolator = CycleInterpolator(2f) // 震动两次
        repeatCount = 1 // 重复一次
        duration = 1000 // 动画持续时间
    }
}
