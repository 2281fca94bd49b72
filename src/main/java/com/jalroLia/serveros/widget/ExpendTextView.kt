package com.jalroLia.serveros.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * Text that shows at most two lines with an ellipsis and expands to its full length when tapped
 * (tap again to fold). A null or empty text hides the view.
 */
class ExpendTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private var expanded = false

    init {
        setOnClickListener {
            expanded = !expanded
            applyLines()
        }
    }

    fun setTvShowText(text: String?) {
        if (text.isNullOrEmpty()) {
            visibility = GONE
            return
        }
        visibility = VISIBLE
        expanded = false
        applyLines()
        setText(text)
    }

    private fun applyLines() {
        if (expanded) {
            maxLines = Int.MAX_VALUE
            ellipsize = null
        } else {
            maxLines = 2
            ellipsize = TextUtils.TruncateAt.END
        }
    }
}
