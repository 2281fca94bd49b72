/*
 * Drives the activity through one detection run in a fixed order: public IP, default config, an
 * optional custom config, then a domain probe over the configs that succeeded. Every result is
 * stored in the activity and read back from it.
 */
package com.jalroLia.serveros.module.other

/**
 * FullDetection：执行完整检测流程的协程方法
 */
internal class FullDetection(private val activity: NativeCheckAct) {

    /**
     * 在协程中依次串联：
     *  1. 获取公网 IP
     *  2. 拉取默认配置
     *  3. 如果有自定义 URL 且校验通过，再拉取自定义配置
     *  4. 取两份配置中成功的结果 探测连通性
     */
    suspend operator fun invoke() {
        // 1) 获取公网 IP
        val ip = activity.`callFetchPublicIp`()
        activity.`callSetClientIp`(ip)
        activity.`callUpdateUi`()

        // 2) 拉取默认配置
        val defaultResult = activity.`callLoadFirstDefault`()
        activity.`callSetDefaultConfig`(defaultResult)

        // 3) 拉取自定义 URL 配置
        activity.getCurrentConfigUrl()?.takeIf { activity.`callIsJsonUrl`(it) }?.also { url ->
            val customResult = activity.`callFetchConfig`(url, true)
            activity.`callSetCustomConfig`(customResult)
            activity.`callUpdateUi`()
        }

        // 4) 取默认配置与自定义配置中成功的结果 进行连通性探测
        val defaultRes = activity.getDefaultConfig()
        val customRes = activity.getCustomConfig()
        // Holds at most two results, default first. A null or unsuccessful result is dropped, so a
        // successful default with a failed custom gives a one-item list, and an empty list is
        // still passed to the probe.
        val allResults = listOfNotNull(
            defaultRes.takeIf { it?.success == true },
            customRes.takeIf { it?.success == true }
        )
        activity.`callProbeConfigDomains`(allResults)
    }
}
