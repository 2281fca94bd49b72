/*
 * Factory object that builds a new NetworkListener from the application context each time it is
 * invoked.
 */
package com.jalroLia.serveros.module.live

import app.base.frag.AppConfig
import app.main.core.util.NetworkListener as NetworkMonitor

object LiveActivityNetworkListener : () -> NetworkMonitor {
    override fun invoke(): NetworkMonitor = NetworkMonitor(AppConfig.getAppContext())
}
