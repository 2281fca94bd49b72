/*
 * Suspends for delayMillis, then launches action on the Main dispatcher; it returns without
 * waiting for action to finish.
 */
package com.jalroLia.serveros.module.chat

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 延时后在主线程执行 action
 */
suspend fun CoroutineScope.delayTask(delayMillis: Long, action: () -> Unit) {
    delay(delayMillis)
    // 切回主线程执行UI操作
    launch(Dispatchers.Main) {
        action()
    }
}
