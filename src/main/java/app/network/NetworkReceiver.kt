/*
 * Answers connection questions from the active network's capabilities, read fresh from the
 * ConnectivityManager on every call, so the only state kept is that manager. isConnected checks
 * for internet capability. currentNetworkType maps the transport to a ConnectionType, and
 * getConnectionType and isMobileNetwork reuse that result. The static isMobileNetwork serves
 * callers that hold a ConnectivityManager rather than an instance.
 */
package app.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import app.norvator.tv.norvator.model.common.ConnectionType

/**
 * Reads the device's active network from the ConnectivityManager at each call.
 */
class NetworkReceiver(context: Context) {

    /**
     * Obtained through the application context; the given context is not stored, so an activity
     * passed in is not kept alive by this object.
     */
    private val connectivityManager =
        context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    /**
     * With no active network the capabilities are null, and null compared with true gives false.
     */
    fun isConnected(): Boolean = activeCapabilities(connectivityManager)
        ?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true

    fun currentNetworkType(): ConnectionType {
        val capabilities = activeCapabilities(connectivityManager) ?: return ConnectionType.UNKNOWN
        // The order decides a network with several transports: ethernet wins over Wi-Fi and Wi-Fi
        // over cellular, so a network reporting both Wi-Fi and cellular counts as WIFI.
        return when {
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> ConnectionType.ETHERNET
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> ConnectionType.WIFI
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> ConnectionType.MOBILE
            else -> ConnectionType.UNKNOWN
        }
    }

    fun getConnectionType(): ConnectionType = currentNetworkType()

    val isMobileNetwork: Boolean
        get() = currentNetworkType() == ConnectionType.MOBILE

    companion object {

        /**
         * Null when no network is active, which every caller treats as not connected or UNKNOWN.
         */
        private fun activeCapabilities(connectivityManager: ConnectivityManager): NetworkCapabilities? =
            connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)

        /**
         * True when the active network goes over the mobile (cellular) radio.
         */
        @JvmStatic
        fun isMobileNetwork(connectivityManager: ConnectivityManager): Boolean =
            activeCapabilities(connectivityManager)?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true
    }
}
