package com.lansalix.ad.replacelib.ofs

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

/**
 * Puts the ad's icon (loaded by Glide) on its download notification.
 */
class NotificationIconTarget(private val notificationId: Int) : CustomTarget<Bitmap>() {

    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        // If the notification was removed before the icon loaded, the bitmap is dropped.
        DownloadNotifier.builders[notificationId]?.let {
            it.setLargeIcon(resource)
            DownloadNotifier.notify(notificationId)
        }
    }

    /**
     * Nothing to clear, since the bitmap was handed to the builder.
     */
    override fun onLoadCleared(placeholder: Drawable?) {
    }
}
