/*
 * Fetches and stores a custom config and refreshes the UI, then probes domains only when the
 * stored config is marked successful.
 */
package com.jalroLia.serveros.module.other

/**
 * 运行自定义配置检测
 * - 根据配置链接拉取配置并交给 [NativeCheckAct] 保存，随后刷新界面
 * - 当前自定义配置存在且成功时，探测其域名
 */
suspend fun NativeCheckAct.runCustomDetection(configLink: String) {
    val cr = callFetchConfig(configLink, true)
    callSetCustomConfig(cr)
    callUpdateUi()

    val custom = customConfig ?: return
    if (!custom.success) return
    callProbeConfigDomains(listOf(custom))
}
