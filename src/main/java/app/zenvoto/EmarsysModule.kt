/*
 * Provides the push service objects for dependency injection. One EmarsysManager serves as both
 * the helper and the API. The credentials provider is built from a fixed field id and app id, and
 * the badge count flow starts at 0.
 */
package app.zenvoto

import android.app.Application
import app.zenvoto.event.EmarsysEvent
import app.zenvoto.event.EmarsysEventBuilder
import app.settings.store.UserPreferences
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.consumable.Consumable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow

class EmarsysModule {

    /**
     * Returns the same helper object, so API and helper callers share one instance.
     */
    fun provideEmarsysApi(
        emarsysHelper: EmarsysHelper
    ): EmarsysApi = emarsysHelper

    fun provideCredentialsProvider(
        fieldId: Int,
        appId: String
    ): EmarsysCredentialsProviderImpl {
        // Returns the concrete type, because provideEmarsysHelper takes it as a parameter.
        return EmarsysCredentialsProviderImpl(fieldId, appId)
    }

    fun provideEmarsysHelper(
        application: Application,
        emarsysEventFlow: MutableStateFlow<Consumable<EmarsysEvent>>,
        emarsysEventBuilder: EmarsysEventBuilder,
        sharedPref: UserPreferences,
        badgeEvent: MutableStateFlow<Int>,
        scope: CoroutineScope,
        emarsysCredentialsProviderImpl: EmarsysCredentialsProviderImpl,
        loginEvent: MutableStateFlow<String>,
    ): EmarsysHelper {

        // The cast throws ClassCastException unless the application is an ExApplication.
        return EmarsysManager(
            application as ExApplication,
            emarsysEventFlow,
            emarsysEventBuilder,
            sharedPref,
            badgeEvent,
            scope,
            emarsysCredentialsProviderImpl,
            loginEvent
        )
    }

    /**
     * Starts at 0, so observers see no badge until getMessages emits a count.
     */
    fun provideBadgeEvent(
    ): MutableStateFlow<Int> = MutableStateFlow(0)
}
