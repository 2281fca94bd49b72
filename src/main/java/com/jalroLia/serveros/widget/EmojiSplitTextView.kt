package com.jalroLia.serveros.widget

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.LeadingMarginSpan
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * One line of the live-room chat. The user's level badge sits over the start of the first line,
 * so the first line is indented by the badge width; the sender's name is drawn in its colour and
 * emoji codes as pictures.
 */
class EmojiSplitTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    /**
     * [badgeWidth]: width of the level badge in px; [maxWidth]: widest the text may grow;
     * [content]: the whole line, starting with [nickname]; [color]: the name colour. A follow
     * notice is drawn all in the name colour.
     */
    fun setEmojiText(badgeWidth: Int, maxWidth: Int, content: String, nickname: String, color: Int, isFollow: Boolean) {
        setMaxWidth(maxWidth)
        val builder = SpannableStringBuilder(content)
        val gap = (4 * resources.displayMetrics.density).toInt()
        builder.setSpan(LeadingMarginSpan.Standard(badgeWidth + gap, 0), 0, builder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        val end = if (isFollow) content.length else if (content.startsWith(nickname)) nickname.length else 0
        if (end > 0) {
            builder.setSpan(ForegroundColorSpan(color), 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        EmojiTextView.addEmojiSpans(context, builder, textSize)
        text = builder
    }
}
