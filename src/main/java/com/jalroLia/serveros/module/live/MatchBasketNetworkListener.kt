package com.jalroLia.serveros.module.live

import app.base.frag.AppConfig
import app.main.core.util.NetworkListener

/**
 * Each call supplies a new NetworkListener built on the application-wide context.
 */
object MatchBasketNetworkListener : () -> NetworkListener {
    override fun invoke(): NetworkListener = NetworkListener(AppConfig.appContext)
}
