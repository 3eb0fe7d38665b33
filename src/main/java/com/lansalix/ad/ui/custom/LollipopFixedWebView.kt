package com.lansalix.ad.ui.custom

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.util.AttributeSet
import android.webkit.WebView

/**
 * WebView that can be inflated on Android 5.0/5.1, where the WebView crashes with an AppCompat
 * context's resources; there it is given a plain configuration context.
 */
class LollipopFixedWebView : WebView {

    constructor(context: Context) : super(fixedContext(context))

    constructor(context: Context, attrs: AttributeSet?) : super(fixedContext(context), attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
        super(fixedContext(context), attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) :
        super(fixedContext(context), attrs, defStyleAttr, defStyleRes)

    companion object {
        // Applied in every constructor, because the context can only be chosen in the call to
        // super.
        private fun fixedContext(context: Context): Context {
            // Only API 21 and 22 get the configuration context; every other version keeps the
            // context it was given.
            return if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
                context.createConfigurationContext(Configuration())
            } else {
                context
            }
        }
    }
}
