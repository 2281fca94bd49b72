/*
 * Plays a looping audio asset on the speakerphone through one MediaPlayer held in the companion
 * object. playCallVoice always calls releasePlayer before building a new player. releasePlayer
 * stops, resets and frees that player, so the companion holds one player at a time.
 */
package app.util

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer

class CallVoicePlayer {

    companion object {

        private var player: MediaPlayer? = null

        fun playCallVoice(context: Context) {
            try {
                releasePlayer()
                player = MediaPlayer()
                player?.setAudioAttributes(
                    AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build()
                )
                val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                audioManager.isSpeakerphoneOn = true

                // openFd gives the asset's offset and length inside the package file; use closes
                // the descriptor after setDataSource has taken it.
                context.assets.openFd("call_voice.mp3").use { assetFileDescriptor ->
                    player?.setDataSource(
                        assetFileDescriptor.fileDescriptor,
                        assetFileDescriptor.startOffset,
                        assetFileDescriptor.length
                    )
                }
                player?.isLooping = true
                player?.prepare()
                player?.start()
            } catch (_: Exception) {
                releasePlayer()
            }
        }

        fun releasePlayer() {
            try {
                player?.let {
                    // stop throws IllegalStateException on a player that never started, for
                    // example when prepare failed; catching it lets reset and release still run.
                    try {
                        it.stop()
                    } catch (_: IllegalStateException) {
                    }
                    it.reset()
                    it.release()
                }
                player = null
            } catch (_: Exception) {
            }
        }
    }
}
