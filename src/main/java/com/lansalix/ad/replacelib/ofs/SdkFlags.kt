package com.lansalix.ad.replacelib.ofs

/**
 * What the MSA OAID SDK reported (set by OaidListener).
 */
object SdkFlags {
    val oaid = OaidState()

    class OaidState {
        var isSupported: Boolean = false
        // Stays empty and isSupported stays false until a value is set.
        var value: String = ""
    }
}
