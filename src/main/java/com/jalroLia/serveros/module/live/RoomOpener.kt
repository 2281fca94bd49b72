/*
 * Runnable that opens the captured room through the fragment when run.
 */
package com.jalroLia.serveros.module.live

import com.jalroLia.serveros.entity.RoomBean

private class RoomOpener(private val frag: ChatRoomFrag, private val bean : RoomBean) : Runnable {
    override fun run() { frag.openRoom(bean) }
}
