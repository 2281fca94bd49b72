package com.jalroLia.serveros.module.live

import android.widget.HorizontalScrollView
import android.widget.TextView

import app.base.ViewIds

// Advances the scroll by 2px; true once the end of the non-empty text is reached
private fun shouldReset(frag: ChatRoomFrag) : Boolean? {
    return frag.view?.run {
        frag.context?.resources?.displayMetrics?.widthPixels?.run {
            findViewById<HorizontalScrollView>(ViewIds.marqueeScroll)?.scrollBy(2, 0)
            val scrollX = findViewById<HorizontalScrollView>(ViewIds.marqueeScroll)?.scrollX?:0
            val textWidth = findViewById<TextView>(ViewIds.marqueeText)?.width ?: 0
            val textView = findViewById<TextView>(ViewIds.marqueeText)
            // True once the scroll is within one screen width of the text's end, e.g. 1500px text
            // on a 1080px screen resets at scrollX 420.
            scrollX >= textWidth - this && !textView?.text.isNullOrEmpty()
        }
    }
}
