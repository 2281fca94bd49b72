package com.jalroLia.serveros.module.viewer

import com.jalroLia.serveros.module.chat.RecentContactFrag

/**
 * The Viewer tab (MainActivity tab 7, opened from the contacts' viewLayout entry whose badge is
 * badgeCount): the service conversations (role 5), drawn and opened like the recent chats.
 */
class ViewerFragment : RecentContactFrag() {
    override val serviceChats = true
    override val tabIndex = 7
}
