/*
 * Turns an H5 probe's HTTP response into a result keyed by its status code, so 404 fails with the
 * message "HTTP 404".
 */
package com.jalroLia.serveros.module.other

import okhttp3.Response

/**
 * 判定 H5 探测 HTTP 结果：2xx/3xx 为通过，其余为异常
 */
internal val ProbeH5Response: (Response) -> NativeCheckAct.ProbeResult = { response ->
    if (response.code in 200..399) {
        NativeCheckAct.ProbeResult(response.code, true)
    } else {
        NativeCheckAct.ProbeResult(response.code, false, "HTTP ${response.code}")
    }
}
