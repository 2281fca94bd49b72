package com.jalroLia.serveros.widget

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ImageSpan
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import java.util.regex.Pattern

/**
 * TextView that shows emoji codes such as "[smile]" as their pictures. A code's picture is the
 * asset "emoji/<name>.png" (the same files the emoji panel, [EmojiLayout], offers); codes without
 * a picture stay as text.
 */
class EmojiTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    /** Sets [content] with its emoji codes drawn as pictures ([emojiSize] dp, 0 = text size); null clears the text. */
    fun applyEmojiText(content: CharSequence?, emojiSize: Int = 0) {
        if (content == null) {
            text = ""
            return
        }
        val builder = SpannableStringBuilder(content)
        addEmojiSpans(context, builder, if (emojiSize > 0) emojiSize * resources.displayMetrics.density else textSize)
        text = builder
    }

    companion object {
        /** An emoji code: a short name in square brackets. */
        @JvmField
        val emojiPattern: Pattern = Pattern.compile("\\[[^\\[\\]\\s]{1,10}\\]")

        /** Asset folder of the emoji pictures. */
        const val EMOJI_DIR = "emoji"

        private val drawables = HashMap<String, Drawable>()

        /** Asset path of the picture for the code "[name]". */
        fun assetPathOf(code: String): String = EMOJI_DIR + "/" + code.substring(1, code.length - 1) + ".png"

        /** Code "[name]" of the picture asset "emoji/name.png". */
        fun codeOf(assetName: String): String = "[" + assetName.substringBeforeLast('.') + "]"

        /** Puts a picture span over every emoji code of [text] whose asset exists, [size] px square. */
        internal fun addEmojiSpans(context: Context, text: Spannable, size: Float) {
            val matcher = emojiPattern.matcher(text)
            while (matcher.find()) {
                val path = assetPathOf(matcher.group())
                val drawable = drawables[path] ?: try {
                    context.assets.open(path).use { BitmapDrawable(context.resources, it) }.also { drawables[path] = it }
                } catch (e: Exception) {
                    null
                } ?: continue
                val side = (size * 1.25f).toInt()
                val copy = drawable.constantState?.newDrawable(context.resources) ?: drawable
                copy.setBounds(0, 0, side, side)
                text.setSpan(ImageSpan(copy, ImageSpan.ALIGN_BASELINE), matcher.start(), matcher.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
    }
}
