// Stand-in for the marketing and push SDK's handling of Firebase messages (see Emarsys.kt).
package com.emarsys

import android.content.Context
import com.google.firebase.messaging.RemoteMessage

object PushMessageHandler {

    /**
     * Whether the SDK took the message as its own. The stand-in shows no notifications, so it
     * takes none.
     */
    fun handleMessage(context: Context, remoteMessage: RemoteMessage): Boolean = false
}
