package com.jalroLia.serveros.server

import app.event.MemberInfo

// Completion callback of an upload; passes the message id back to the socket thread.
class UploadFinishListener(
    private val thread: SocketThread,
    private val info: MemberInfo
) : (Unit) -> Unit {
    override fun invoke(it: Unit) {
        onUploadFinished(it)
    }

    /**
     * Ignores its argument and removes the uploads recorded for info.mid on the thread.
     */
    fun onUploadFinished(it: Unit) {
        SocketThread.removeUploadsFor(thread, info.getMid())
    }
}
