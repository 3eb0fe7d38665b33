package com.lansalix.ad.replacelib.ofs

import android.os.Handler
import android.os.Looper

/**
 * Main-thread handler shared by the SDK's timers.
 */
object HandlerHolder {
    /**
     * Created on first use. Posts run on the main thread whichever thread makes them.
     */
    val handler: Handler by lazy { Handler(Looper.getMainLooper()) }
}
