/*
 * Result of checking one config URL, covering timing, status, error, resolved IPs, keyed groups of
 * item checks, and the raw and parsed config.
 */
package com.jalroLia.serveros.entity

import androidx.annotation.Keep

@Keep
class NativeCheckConfigResult {
    var url: String = ""
    var name: String = ""
    var code: Int = -1
    var delayMs: Long = -1L
    /**
     * Starts at the same STATUS_PENDING constant that NativeCheckItem uses.
     */
    var status: String = NativeCheckItem.STATUS_PENDING
    var success: Boolean = false
    var error: String = ""
    var timeoutMs: Long = 12000L
    var resolvedIps: List<String> = ArrayList()
    var groups: List<NativeCheckGroup> = ArrayList()
    var rawConfig: String = ""
    var config: ConfigUriBean? = null
}
