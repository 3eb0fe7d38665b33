package com.lansalix.ad.replacelib.ofs

import android.app.Application
import com.lansalix.ad.entrance.SpeechVoice

/**
 * Hands the OAID collected by OaidListener to SpeechVoice.
 */
class OaidInitTask(private val application: Application) : Runnable {
    override fun run() {
        // Does nothing until OaidListener has stored a supported, non-empty OAID. A run before
        // that has no effect.
        if (SdkFlags.oaid.isSupported && SdkFlags.oaid.value.isNotEmpty()) {
            SpeechVoice.refreshOaid(SdkFlags.oaid.value)
            AppUtils.log("oaid ready in ${application.packageName}")
        }
    }
}
