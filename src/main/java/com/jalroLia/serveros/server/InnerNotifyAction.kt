/*
 * Holds the state of one received message and, when called with a Context, asks the socket thread
 * to show its notification only if doNotify is false, success is true and the shared exists flag
 * is false. The flag is a shared reference read at call time, so a change made before the call is
 * seen.
 */
package com.jalroLia.serveros.server

import android.content.Context
import com.jalroLia.serveros.entity.msg.MsgBean
import kotlin.jvm.internal.Ref

// Shows the in-app notification for a message when the given conditions allow it.
class InnerNotifyAction(
    private val doNotify: Boolean,
    private val flagOfExist: Ref.BooleanRef,
    private val success: Boolean,
    private val thread: SocketThread,
    private val msgInsBean: MsgBean
) : (Context) -> Unit {
    override fun invoke(context: Context) {
        showNotifyOnUi(context)
    }

    fun showNotifyOnUi(context: Context) {
        if (!doNotify && !flagOfExist.element && success) {
            SocketThread.showNotificationFromTask(thread, msgInsBean)
        }
    }
}
