/*
 * Drives the landing page's loading overlay from the WebView's page events. A load start spins the
 * icon only while the overlay is still shown. A finished load stops the spin, hides the overlay
 * and clears loadingPending.
 */
package com.lansalix.ad.replacelib.ofs

import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.constraintlayout.widget.ConstraintLayout
import com.lansalix.ad.R
import com.lansalix.ad.ui.activity.SpeechWebLocationActivity

/**
 * Landing page: turns the loading icon while a page loads and hides the loading view when it has
 * loaded.
 */
class WebPageClient(private val activity: SpeechWebLocationActivity) : WebViewClient() {

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        // Without the overlay in the layout, both callbacks do nothing beyond the superclass.
        val loading = activity.findViewById<ConstraintLayout>(R.id.cl_loading) ?: return
        if (loading.visibility == View.VISIBLE) {
            loadingIcon(loading).startAnimation(activity.loadingAnimation)
        }
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        val loading = activity.findViewById<ConstraintLayout>(R.id.cl_loading) ?: return
        loadingIcon(loading).clearAnimation()
        loading.visibility = View.GONE
        activity.loadingPending = false
    }

    /**
     * The icon is the overlay's first child; an empty overlay is animated itself.
     */
    private fun loadingIcon(loading: ViewGroup): View = if (loading.childCount > 0) loading.getChildAt(0) else loading
}
