/*
 * Keeps the page id handed to setPageId for subclasses to read. The base getRecordings always
 * returns null, so only an overriding subclass ever yields ids.
 */
package pvr

import app.config.ConfigSource
import app.core.TranslationService
import app.settings.store.UserPreferences
import app.network.NetworkReceiver

/**
 * Recordings of the page the user is on. This base has no recorder to ask (a local recording
 * device is not part of the app), so it knows no recordings; the network PVR overrides it.
 */
open class PvrManager(
    translator: TranslationService,
    networkReceiver: NetworkReceiver,
    flavorConstantsKt: ConfigSource,
    sharedPrefs: UserPreferences
) {
    /**
     * Null until setPageId runs; only that method writes it.
     */
    protected var currentPageId: String? = null
        private set

    fun setPageId(pageId: String) {
        currentPageId = pageId
    }

    /** The ids of the recorded assets, or null when they can't be had. */
    open suspend fun getRecordings(): List<String>? = null
}
