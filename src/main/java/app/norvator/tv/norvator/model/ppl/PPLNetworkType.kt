/*
 * Holds four network kinds with one-digit code strings and maps a ConnectionType onto them.
 */
package app.norvator.tv.norvator.model.ppl

import app.norvator.tv.norvator.model.common.ConnectionType

enum class PPLNetworkType(val type: String) {
    ETHERNET("1"),
    WIFI("2"),
    MOBILE("3"),
    NO_NETWORK("4");

    companion object {
        /**
         * The when expression covers every ConnectionType, so adding a constant there stops
         * compilation here until it is mapped; UNKNOWN becomes NO_NETWORK, code "4".
         */
        fun getType(connectionType: ConnectionType) = when (connectionType) {
            ConnectionType.MOBILE -> MOBILE.type
            ConnectionType.ETHERNET -> ETHERNET.type
            ConnectionType.WIFI -> WIFI.type
            ConnectionType.UNKNOWN -> NO_NETWORK.type
        }
    }
}
