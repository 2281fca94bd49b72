package com.jalroLia.serveros.widget

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * TextView whose start drawable and text are drawn together in the middle of the view (the
 * "new messages" / "unread messages" pills of the chat). [scrollTopCount] holds the unread count
 * the unread pill scrolls up to.
 */
class DrawCenterTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    var scrollTopCount: Int = 0

    override fun onDraw(canvas: Canvas) {
        val left = compoundDrawables[0]
        if (left != null) {
            val contentWidth = paint.measureText(text.toString()) + compoundDrawablePadding + left.intrinsicWidth
            val save = canvas.save()
            canvas.translate((width - contentWidth - paddingLeft - paddingRight) / 2f, 0f)
            super.onDraw(canvas)
            canvas.restoreToCount(save)
        } else {
            super.onDraw(canvas)
        }
    }
}
