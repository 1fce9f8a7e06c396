/*
 * Receives broadcasts and passes each intent unchanged to the app's broadcast intent map.
 */
package app.norvator.tv.norvator.network

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.core.BroadcastIntentMapImpl
import app.norvator.tv.norvator.ExApplication

/**
 * Receives the app's own broadcasts (sent to this class explicitly) and hands them to the screens
 * that observe their action.
 */
class NotificationReceiver : BroadcastReceiver() {

    lateinit var broadcastIntentMap: BroadcastIntentMapImpl

    override fun onReceive(context: Context, intent: Intent) {
        // The system creates the receiver itself, so the fields are injected on every onReceive;
        // broadcastIntentMap is unset until this line runs.
        ExApplication.appComponent().inject(this)
        broadcastIntentMap.post(intent)
    }
}
