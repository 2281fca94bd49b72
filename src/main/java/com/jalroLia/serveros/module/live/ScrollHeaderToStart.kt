/*
 * Scrolls the view at ViewIds.marqueeScroll back to its origin, with no effect when the fragment
 * has no view.
 */
package com.jalroLia.serveros.module.live

import android.widget.HorizontalScrollView

import app.base.ViewIds

private fun scrollHeaderToStart(frag: ChatRoomFrag) {
    frag.view?.run {
        findViewById<HorizontalScrollView>(ViewIds.marqueeScroll)?.run {
            scrollTo(0,0)
        }
    }
}
