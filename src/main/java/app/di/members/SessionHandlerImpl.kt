/*
 * Implements SessionHandler with its own SessionState, which starts ACTIVE. resetSession clears in
 * a fixed order, preferences, caches, then the push contact, and only then publishes the new
 * status, so screens reacting to LOGGED_OUT or CLOSED find the session already gone. refresh
 * reaches the ProvisionRepository through DataProviderComponent. Most constructor arguments are
 * not kept as properties.
 */
package app.di.members

import app.analytics.AmplitudeSessionHandler
import app.api.SessionRestApi
import app.cache.CacheCleaner
import app.config.ConfigSource
import app.core.DataProviderComponent
import app.device.DeviceInfoProvider
import app.entitlements.EntitlementsController
import app.provision.ProvisionProvider
import app.settings.store.BroadcastIntentMap
import app.settings.store.UserPreferences
import app.zenvoto.EmarsysApi
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The session handler that AppModule builds. A reset clears the stored session, the caches and
 * the push contact, then tells the screens through [sessionState]; a refresh loads the provision again.
 */
class SessionHandlerImpl(
    private val sharedPrefs: UserPreferences,
    deviceInfoProvider: DeviceInfoProvider,
    platformProvider: PlatformProvider,
    private val emarsysHelper: EmarsysApi,
    private val cacheCleaner: CacheCleaner,
    sessionRestApi: SessionRestApi,
    featureLevel: Int,
    provisionProvider: ProvisionProvider,
    backoffEvent: BackoffEvent,
    loginEvent: MutableStateFlow<String>,
    broadcastIntentMap: BroadcastIntentMap,
    private val dataProvider: DataProviderComponent,
    reRequestProvisionUseCase: ReRequestProvisionUseCase,
    amplitudeSessionHandler: AmplitudeSessionHandler,
    msqEntitlementsController: EntitlementsController,
    flavorConstants: ConfigSource
) : SessionHandler {

    /**
     * Created per handler, so screens see updates only by collecting this handler's instance.
     */
    override val sessionState = SessionState()

    override suspend fun resetSession(closeApp: Boolean) {
        sharedPrefs.clearUserSession()
        cacheCleaner.clearAll()
        emarsysHelper.reset()
        // If a clearing step above throws, the status is not updated.
        sessionState.update(if (closeApp) SessionState.Status.CLOSED else SessionState.Status.LOGGED_OUT)
    }

    override suspend fun refresh() {
        // A new repository is fetched from the component on each refresh.
        dataProvider.getProvisionRepository().fetchProvision()
    }
}
