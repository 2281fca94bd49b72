/*
 * Outcome of checking one URL, holding response code, delay, status, error and resolved IPs.
 */
package com.jalroLia.serveros.entity

import androidx.annotation.Keep

@Keep
class NativeCheckItem {
    var url: String = ""
    var code: Int = -1
    var delayMs: Long = -1L
    var status: String = STATUS_PENDING
    var success: Boolean = false
    var error: String = ""
    var resolvedIps: List<String> = ArrayList()

    /**
     * These three status strings are shared with NativeCheckConfigResult, and a new instance of
     * either starts as pending.
     */
    companion object {
        const val STATUS_PENDING = "pending"
        const val STATUS_RUNNING = "running"
        const val STATUS_DONE = "done"
    }
}
