package app.main.core.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import app.base.frag.AppConfig

/**
 * Reports changes of the default network: register's callback gets true when a network becomes
 * available and false when it is lost, until unregister. Without a context the application
 * context is used.
 */
class NetworkListener(private val context: Context? = null) {
    private var networkCallback: ConnectivityManager.NetworkCallback? = null

    private val connectivityManager: ConnectivityManager
        get() = (context ?: AppConfig.appContext).getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    fun register(callback: (Boolean) -> Unit) {
        unregister()
        val cb = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) = callback(true)
            override fun onLost(network: Network) = callback(false)
        }
        networkCallback = cb
        try {
            connectivityManager.registerDefaultNetworkCallback(cb)
        } catch (e: RuntimeException) {
            networkCallback = null
        }
    }

    fun unregister() {
        val cb = networkCallback ?: return
        networkCallback = null
        try {
            connectivityManager.unregisterNetworkCallback(cb)
        } catch (_: RuntimeException) {
        }
    }
}
