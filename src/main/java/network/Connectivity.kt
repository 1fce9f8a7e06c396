package network

import android.content.Context
import app.network.NetworkReceiver

/**
 * Whether the device has a network with internet access now.
 */
fun isConnected(context: Context): Boolean = NetworkReceiver(context).isConnected()
