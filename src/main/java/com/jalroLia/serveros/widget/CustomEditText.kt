package com.jalroLia.serveros.widget

import android.content.Context
import android.text.Spanned
import android.util.AttributeSet
import android.view.KeyEvent
import androidx.appcompat.widget.AppCompatEditText

/**
 * Chat input that knows the "@name" mentions put into it: [putMention] marks an "@name" already
 * in the text as a mention of a user, and the delete key removes a marked mention as a whole
 * when the cursor stands right after it.
 */
class CustomEditText @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    /** Span that marks a mention of the user [uid]. */
    class MentionSpan(val uid: String)

    /**
     * Marks the last occurrence of [text] (e.g. "@Tom") in the input as a mention of [uid]; the
     * text must already be in the input.
     */
    fun putMention(text: String, uid: String) {
        val editable = editableText ?: return
        val start = editable.toString().lastIndexOf(text)
        if (start < 0) return
        editable.setSpan(MentionSpan(uid), start, start + text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            val editable = editableText
            val cursor = selectionStart
            if (editable != null && cursor > 0 && cursor == selectionEnd) {
                val span = editable.getSpans(0, cursor, MentionSpan::class.java)
                    .firstOrNull { editable.getSpanEnd(it) == cursor }
                if (span != null) {
                    val start = editable.getSpanStart(span)
                    editable.removeSpan(span)
                    editable.delete(start, cursor)
                    return true
                }
            }
        }
        return super.onKeyDown(keyCode, event)
    }
}
