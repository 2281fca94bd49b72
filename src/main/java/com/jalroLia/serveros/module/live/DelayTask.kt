/*
 * Waits 200 ms, then launches the callback on the main dispatcher within the receiver scope.
 */
package com.jalroLia.serveros.module.live

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal suspend fun CoroutineScope.delayTask(callback : () -> Unit){
    delay(200)
    launch(Dispatchers.Main){callback()}
}
