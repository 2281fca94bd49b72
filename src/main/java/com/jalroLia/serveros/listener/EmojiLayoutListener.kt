package com.jalroLia.serveros.listener

/**
 * Callback of the emoji panel ([com.jalroLia.serveros.widget.EmojiLayout]).
 */
interface EmojiLayoutListener {
    /** The panel's delete key was pressed (true) or released (false); the host deletes while held. */
    fun onDeleteStateChanged(isDeleting: Boolean)

    /** A sticker was chosen: its picture url and its parameters json ({"imgParams":{"width":w,"height":h}}). */
    fun onStickerSend(infoId: String?, infoTitle: String?)

    /** An emoji was chosen: its code (e.g. "[smile]") and the asset path of its picture. */
    fun onEmojiClick(emoji: String, unicode: String)
}
