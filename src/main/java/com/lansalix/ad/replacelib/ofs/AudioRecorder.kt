/*
 * Records the microphone in the background: start opens an AudioRecord, reports onReady and starts
 * a thread that reads until stop or cancel clears the volatile recording flag. The thread then
 * stops and releases the recorder itself and reports onRecorded(heard), unless cancel set
 * cancelled first. While recording is true, another start does nothing.
 */
package com.lansalix.ad.replacelib.ofs

import android.content.Context
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import kotlin.math.abs

/**
 * Records the microphone through AudioRecord (16 kHz mono PCM) while the record button is held and
 * tells its callback whether any voice was heard.
 */
class AudioRecorder(context: Context, val callback: RecorderCallback?) {

    companion object {
        private const val SAMPLE_RATE = 16000
        // Samples louder than this count as voice.
        private const val VOICE_LEVEL = 1500
    }

    @Volatile
    private var recording = false
    @Volatile
    private var cancelled = false
    private var thread: Thread? = null

    fun start() {
        if (recording) {
            return
        }
        val minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)
        // The buffer is at least 3200 bytes: 1600 16-bit samples, or 100 ms at 16 kHz mono.
        val bufferSize = if (minSize > 3200) minSize else 3200
        val record = try {
            AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize)
        } catch (e: Throwable) {
            null
        }
        if (record == null || record.state != AudioRecord.STATE_INITIALIZED) {
            record?.release()
            // 9001: the microphone cannot be used.
            callback?.onError(9001)
            return
        }
        recording = true
        cancelled = false
        record.startRecording()
        callback?.onReady()
        thread = Thread {
            // bufferSize counts bytes and each sample is two, so 3200 bytes give 1600 shorts.
            val buffer = ShortArray(bufferSize / 2)
            var heard = false
            while (recording) {
                val read = record.read(buffer, 0, buffer.size)
                // A negative read is an AudioRecord error code, so the loop ends but still
                // releases and reports.
                if (read < 0) {
                    break
                }
                for (i in 0 until read) {
                    if (abs(buffer[i].toInt()) > VOICE_LEVEL) {
                        heard = true
                    }
                }
                if (read == 0) {
                    // This keeps an empty read from spinning the loop.
                    Thread.sleep(20)
                }
            }
            recording = false
            try {
                record.stop()
            } catch (e: Throwable) {
            }
            record.release()
            // cancel drops the result and stop delivers it; both end the loop the same way.
            if (!cancelled) {
                callback?.onRecorded(heard)
            }
        }.also { it.start() }
    }

    fun stop() {
        recording = false
    }

    fun cancel() {
        cancelled = true
        recording = false
    }
}
