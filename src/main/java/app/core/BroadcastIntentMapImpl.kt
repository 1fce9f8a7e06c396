/*
 * Keeps one LiveData per action, created on first use by an observer or a poster, under a lock on
 * the map.
 */
package app.core

import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.settings.store.BroadcastIntentMap

/**
 * The app's broadcasts by action. NotificationReceiver posts each intent it receives; observers of
 * that action get it.
 */
class BroadcastIntentMapImpl : BroadcastIntentMap {

    private val intents = mutableMapOf<String, MutableLiveData<Intent>>()

    override fun observeIntent(action: String): LiveData<Intent> = liveDataFor(action)

    fun post(intent: Intent) {
        // An intent without an action is dropped; postValue may merge quick posts into the last
        // one.
        intent.action?.let { liveDataFor(it).postValue(intent) }
    }

    private fun liveDataFor(action: String) = synchronized(intents) {
        intents.getOrPut(action) { MutableLiveData() }
    }
}
