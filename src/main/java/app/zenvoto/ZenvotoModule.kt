package app.zenvoto

import android.app.Application
import app.zenvoto.event.ZenvotoEvent
import app.zenvoto.event.ZenvotoEventBuilder
import app.settings.store.UserPreferences
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.consumable.Consumable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow

class ZenvotoModule {

    /**
     * Returns the same helper object, so API and helper callers share one instance.
     */
    fun provideZenvotoApi(
        zenvotoHelper: ZenvotoHelper
    ): ZenvotoApi = zenvotoHelper

    fun provideCredentialsProvider(
        fieldId: Int,
        appId: String
    ): ZenvotoCredentialsProviderImpl {
        return ZenvotoCredentialsProviderImpl(fieldId, appId)
    }

    fun provideZenvotoHelper(
        application: Application,
        zenvotoEventFlow: MutableStateFlow<Consumable<ZenvotoEvent>>,
        zenvotoEventBuilder: ZenvotoEventBuilder,
        sharedPref: UserPreferences,
        badgeEvent: MutableStateFlow<Int>,
        scope: CoroutineScope,
        zenvotoCredentialsProviderImpl: ZenvotoCredentialsProviderImpl,
        loginEvent: MutableStateFlow<String>,
    ): ZenvotoHelper {

        // The cast throws ClassCastException unless the application is an ExApplication.
        return ZenvotoManager(
            application as ExApplication,
            zenvotoEventFlow,
            zenvotoEventBuilder,
            sharedPref,
            badgeEvent,
            scope,
            zenvotoCredentialsProviderImpl,
            loginEvent
        )
    }

    fun provideBadgeEvent(
    ): MutableStateFlow<Int> = MutableStateFlow(0)
}
