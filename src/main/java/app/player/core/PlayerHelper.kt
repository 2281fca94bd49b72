package app.player.core

import app.util.AudioPlayer
import java.lang.ref.WeakReference

/**
 * The voice-message playback shared across screens: the AudioPlayer that started last.
 * stop() ends its playback (e.g. when a call is answered); reset() forgets its message and
 * source so nothing resumes afterwards.
 */
object PlayerHelper {
    private var current: WeakReference<AudioPlayer>? = null

    @JvmStatic
    fun setCurrent(player: AudioPlayer) {
        current = WeakReference(player)
    }

    @JvmStatic
    fun stop() {
        current?.get()?.stop()
    }

    @JvmStatic
    fun reset() {
        current?.get()?.let {
            it.setCurrentMessage(null)
            it.setSource(null)
        }
        current = null
    }
}
