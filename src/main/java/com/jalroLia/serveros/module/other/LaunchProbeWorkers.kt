/*
 * Starts concurrent IO coroutines that share one index counter to spread config, domain and item
 * triples across workers.
 */
package com.jalroLia.serveros.module.other

import com.jalroLia.serveros.entity.NativeCheckConfigResult
import com.jalroLia.serveros.entity.NativeCheckItem
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** 最多启动 4 个 worker 共享同一计数器 */
internal fun CoroutineScope.launchProbeWorkers(
    items: List<Triple<NativeCheckConfigResult, String, NativeCheckItem>>,
    act: NativeCheckAct
) {
    // The single counter lets each worker claim distinct items: 10 items start four workers, 2
    // items start two, and 0 items start none.
    val counter = AtomicInteger(0)
    repeat(minOf(4, items.size)) {
        launch(Dispatchers.IO) { probeConfigDomainsWorker(counter, items, act) }
    }
}
