/*
 * Each invoke constructs a new MediaPlayer, which the caller owns and releases.
 */
package com.lansalix.ad.ui.activity

import android.media.MediaPlayer

/** MediaPlay实例工厂 */
object MediaPlayerFactory : Function0<MediaPlayer> {
    override fun invoke(): MediaPlayer = MediaPlayer()
}
