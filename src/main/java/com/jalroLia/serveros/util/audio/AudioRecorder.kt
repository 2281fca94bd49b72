/*
 * Holds at most one MediaRecorder at a time. start() releases any earlier one, picks a new random
 * .m4a file, configures and starts recording, and notes the start time. stop() or cancel() then
 * ends it. filePath outlives stop(), so getFilePath() still gives the finished file, while
 * cancel() deletes that file and clears the path.
 */
package com.jalroLia.serveros.util.audio

import android.content.Context
import android.media.MediaRecorder
import android.os.SystemClock
import app.util.CommonUtils
import java.io.File
import java.util.UUID

/**
 * Records a voice message from the microphone into an AAC (.m4a) file under the app's "audio"
 * folder. stop() returns the length in whole seconds, or 401 when the recording failed.
 */
class AudioRecorder {
    private var recorder: MediaRecorder? = null
    private var filePath: String? = null
    private var startTime = 0L

    fun start(context: Context) {
        // Releasing first means a second start() never leaves an earlier recorder running.
        release()
        val dir = CommonUtils.getExternalOrInternalDir(context, "audio")
        if (!dir.exists()) dir.mkdirs()
        val file = File(dir, UUID.randomUUID().toString() + ".m4a")
        filePath = file.absolutePath
        try {
            // The setters run in MediaRecorder's required order: source, then format, then encoder
            // and settings, then output file, then prepare() before start(). Setting the encoder
            // before the output format throws.
            recorder = MediaRecorder().apply {
                setAudioSource(MediaRecorder.AudioSource.MIC)
                setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                setAudioSamplingRate(16000)
                setAudioEncodingBitRate(32000)
                setOutputFile(file.absolutePath)
                prepare()
                start()
            }
            startTime = SystemClock.elapsedRealtime()
        } catch (e: Exception) {
            // On failure the recorder becomes null, so stop() returns 401, but filePath still
            // names the file.
            release()
        }
    }

    fun stop(): Int {
        val r = recorder ?: return 401
        return try {
            // The length is truncated to whole seconds, so 2,900 ms gives 2.
            r.stop()
            ((SystemClock.elapsedRealtime() - startTime) / 1000).toInt()
        } catch (e: Exception) {
            401
        } finally {
            // The recorder is released on both the success and failure paths, so a second stop()
            // returns 401.
            r.release()
            recorder = null
        }
    }

    /** Stops and deletes the recording. */
    fun cancel() {
        try {
            // stop() can throw here; the error is ignored because the file is deleted right after.
            recorder?.stop()
        } catch (_: Exception) {
        }
        release()
        filePath?.let { File(it).delete() }
        filePath = null
    }

    fun release() {
        recorder?.release()
        recorder = null
    }

    fun getFilePath(): String? = filePath
}
