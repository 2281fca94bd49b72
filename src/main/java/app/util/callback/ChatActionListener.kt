package app.util.callback

import android.net.Uri

/**
 * What InputPanel asks of the chat screen that hosts it.
 */
interface ChatActionListener {
    /** The hold-to-talk button was touched. */
    fun onVoiceButtonTouch()

    /** Send the text now in the input box. */
    fun sendTextMessage()

    /** Send the picked documents (at most 9). */
    fun sendMedia(uris: List<Uri>)

    /** Send the recorded voice file, seconds long. */
    fun sendVoice(path: String?, seconds: Int)

    /** One of the user's own emoji was picked in the emoji panel (its onStickerSend): its picture url and size json. */
    fun onStickerSend(url: String?, sizeJson: String?)
}
