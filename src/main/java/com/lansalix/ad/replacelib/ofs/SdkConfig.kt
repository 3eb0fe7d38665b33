package com.lansalix.ad.replacelib.ofs

/**
 * Switches set by the host: debugMode turns on the SDK's log, showToast its error toasts.
 */
object SdkConfig {
    /**
     * Both stay off until the host sets them.
     */
    var debugMode: Boolean = false
    var showToast: Boolean = false
}
