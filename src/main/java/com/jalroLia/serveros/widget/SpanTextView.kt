/*
 * Sets a text that renders known emoji as inline images and colors every case-insensitive literal
 * match of a keyword. setHighlightText clears the text and builds a SpannableString from content.
 * It adds an image span for each emojiPattern match found in EmojiAssets.fileNames, then adds
 * color spans for the keyword, and appends the result. Emoji drawables are read from assets once
 * and kept in the shared EmojiAssets.drawableCache.
 */
package com.jalroLia.serveros.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import app.util.CommonUtils
import com.jalroLia.serveros.util.span.CenteredImageSpan
import com.app.base.util.emoji.EmojiAssets
import java.util.regex.Pattern

class SpanTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    fun setHighlightText(content: String?, keyword: String) {
        var contentSpan: CharSequence? = content
        // Cleared first because the result is added with append, which would otherwise follow the
        // previous text.
        super.setText(null)
        if ((content == null)) {
            super.setText("")
            return
        } else {
            try {
                val spannableString = SpannableString(content)
                val emojiMatcher = EmojiTextView.emojiPattern.matcher(content)
                while (emojiMatcher.find()) {
                    val emoji = emojiMatcher.group()
                    if (EmojiAssets.fileNames.containsKey(emoji)) {
                        val fileName = EmojiAssets.fileNames[emoji]
                        val drawable = EmojiAssets.drawableCache[fileName] ?: run {
                            // A null fileName throws at the !!, and a failed asset open throws
                            // too; both end in the catch.
                            val bitmapDrawable = context.assets.open(fileName!!).use { stream ->
                                BitmapDrawable(
                                    context.resources,
                                    stream
                                )
                            }
                            EmojiAssets.drawableCache[fileName] = bitmapDrawable
                            bitmapDrawable
                        }
                        // The cached drawable is shared, so setting its bounds to a 20dp square
                        // affects every span that uses it.
                        drawable.setBounds(
                            0,
                            0,
                            CommonUtils.dpToPx(context, 20f).toInt(),
                            CommonUtils.dpToPx(context, 20f).toInt()
                        )
                        spannableString.setSpan(
                            CenteredImageSpan(drawable),
                            emojiMatcher.start(),
                            emojiMatcher.end(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                }

                if (keyword.isNotEmpty()) {
                    // Pattern.quote makes regex characters in keyword match literally; for content
                    // "Hello hello" and keyword "HEL", the spans cover 0 to 3 and 6 to 9.
                    val pattern = Pattern.compile(Pattern.quote(keyword), Pattern.CASE_INSENSITIVE)
                    val matcher = pattern.matcher(content)
                    while (matcher.find()) {
                        val keywordContent: String? = matcher.group()
                        if (keywordContent != null) {
                            val start = matcher.start()
                            val end = start + keywordContent.length
                            spannableString.setSpan(
                                ForegroundColorSpan(Color.parseColor("#0B7FF2")),
                                start,
                                end,
                                Spannable.SPAN_INCLUSIVE_INCLUSIVE
                            )
                        }
                    }
                }
                contentSpan = spannableString
            } catch (e: Exception) {
                // 出错时显示原始文本
            }
            // If anything above threw, contentSpan is still the plain content, so spans already
            // added are dropped.
            super.append(contentSpan)
        }
    }
}
