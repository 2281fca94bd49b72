/*
 * Jumps the ViewIds.chatList RecyclerView to position 0; skipped when the fragment has no view.
 */
package com.jalroLia.serveros.module.live

import androidx.recyclerview.widget.RecyclerView

import app.base.ViewIds

private fun scrollToTop(frag: ChatRoomFrag) {
    frag.view?.run {
        findViewById<RecyclerView>(ViewIds.chatList)?.scrollToPosition(0)
    }
}
