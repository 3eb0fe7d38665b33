/*
 * Each invoke returns a new VoiceHelper, and callers do not share instances.
 */
package com.lansalix.ad.ui.activity

import com.lansalix.ad.replacelib.ofs.VoiceHelper

/** 语音助手实例工厂 */
object HelperFactory : Function0<VoiceHelper> {
    override fun invoke(): VoiceHelper = VoiceHelper()
}
