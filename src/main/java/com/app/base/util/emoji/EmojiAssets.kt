package com.app.base.util.emoji

import android.graphics.drawable.Drawable
import com.jalroLia.serveros.widget.EmojiTextView

/**
 * Emoji codes and their pictures, as the emoji panel uses them: the code "[name]" is drawn from
 * the asset "emoji/name.png" (EmojiTextView.assetPathOf). fileNames answers for every code of
 * that form; drawableCache holds the decoded pictures by asset name, shared by all texts.
 */
object EmojiAssets {
    val fileNames: Map<String, String> = object : AbstractMap<String, String>() {
        override val entries: Set<Map.Entry<String, String>> get() = emptySet()
        override fun containsKey(key: String): Boolean = EmojiTextView.emojiPattern.matcher(key).matches()
        override fun get(key: String): String? = if (containsKey(key)) EmojiTextView.assetPathOf(key) else null
    }

    val drawableCache: MutableMap<String, Drawable> = HashMap()
}
