package com.lansalix.ad.replacelib.ofs

import android.Manifest
import androidx.core.app.ActivityCompat
import com.lansalix.ad.ui.activity.SpeechVoiceActivity
import com.lansalix.ad.ui.custom.CustomVoiceImage
import java.util.Date

/**
 * The record button of the reading screen: pressing records, releasing ends the recording and
 * starts the recognition result.
 */
internal class VoiceRecordListener(private val activity: SpeechVoiceActivity) : CustomVoiceImage.RecordListener {

    override fun onStart() {
        // The press time, in milliseconds, is recorded before recording starts.
        activity.startTime = Date().time
        activity.hideGuide()
        activity.voiceManager.startRecord()
    }

    override fun onStop() {
        // Releasing and going idle both end through the screen's stopRecord, not through
        // cancelRecord.
        activity.stopRecord()
    }

    override fun onBusy() {
        // Request code 1 is the one onRequestPermissionsResult handles.
        ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.RECORD_AUDIO), 1)
    }

    override fun onCancel() {
        // Cancel and reset both go to cancelRecord, unlike a release, which goes to stop.
        activity.voiceManager.cancelRecord()
    }

    override fun onIdle() {
        activity.stopRecord()
    }

    override fun onReset() {
        activity.voiceManager.cancelRecord()
    }

    /** Help reading took over the button: nothing may be recording and no guide points at it. */
    override fun onRecordDisabled() {
        activity.voiceManager.cancelRecord()
        activity.hideGuide()
    }

    /** The user reads by himself again: point him at the microphone. */
    override fun onRecordEnabled() {
        activity.showGuide(5)
    }
}
