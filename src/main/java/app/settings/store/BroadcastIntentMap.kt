/*
 * Maps a broadcast action name to LiveData that carries its intents.
 */
package app.settings.store

import android.content.Intent
import androidx.lifecycle.LiveData

/**
 * Hands out the broadcast intents of one action as LiveData.
 */
interface BroadcastIntentMap {
    fun observeIntent(action: String): LiveData<Intent>
}
