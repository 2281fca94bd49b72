/*
 * A worker loop that claims item indexes from a shared counter and probes each claimed domain
 * until the list runs out.
 */
package com.jalroLia.serveros.module.other

import com.jalroLia.serveros.entity.NativeCheckConfigResult
import com.jalroLia.serveros.entity.NativeCheckItem
import java.util.concurrent.atomic.AtomicInteger

/** 并发 worker：从共享计数器领取下标执行探测，直到队列耗尽 */
internal suspend fun probeConfigDomainsWorker(
    counter: AtomicInteger,
    items: List<Triple<NativeCheckConfigResult, String, NativeCheckItem>>,
    act: NativeCheckAct
) {
    while (true) {
        // getAndIncrement hands each index to exactly one worker, so no item is probed twice.
        val idx = counter.getAndIncrement()
        if (idx >= items.size) break
        val (cr, domain, item) = items[idx]
        act.callProbeDomainItem(cr, domain, item)
    }
}
