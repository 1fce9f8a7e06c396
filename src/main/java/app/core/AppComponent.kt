/*
 * Holds the app-wide dependencies passed to its constructor and returns them through the
 * AppComponentApi getters. The analytics tracker is chosen at construction: a NoOp tracker when
 * the config's isStats flag or the user's analytics preference is off, otherwise the injected one.
 * This choice is made again each time the provisioning repository reports an update. The
 * provisioning repository is built on first request and cached. The Amplitude events helper stays
 * the injected one until setAmplitudeEventsEnabled swaps it.
 */
package app.core

import android.app.Application
import androidx.core.app.NotificationManagerCompat
import app.analytics.AnalyticsEvents
import app.analytics.AnalyticsTracker
import app.analytics.NoOpAnalyticsEvents
import app.analytics.NoOpAnalyticsTracker
import app.config.ConfigSource
import app.network.LoggingInterceptor
import app.provision.ProvisionProvider
import app.provision.ProvisionRepository
import app.settings.SettingsManager
import app.settings.store.UserPreferences
import app.network.RequestsHelper

/**
 * Holds the app-wide helpers (analytics, preferences, requests, provisioning).
 */
class AppComponent(
    private val application: Application,
    private val sharedPrefs: UserPreferences,
    private val flavorConstants: ConfigSource,
    private val analyticsAgentHelper: AnalyticsTracker,
    private val loggingInterceptor: LoggingInterceptor,
    private val requestsHelper: RequestsHelper,
    private val provisionProvider: ProvisionProvider,
    private val settingsManager: SettingsManager,
    private val amplitudeAnalyticsAgentHelper: AnalyticsEvents
) : AppComponentApi {

    /**
     * Set during init, so the getter's fallback to the injected tracker only covers the field
     * being null.
     */
    private var analyticsHelper: AnalyticsTracker? = null
    private var localAmplitudeAnalyticsHelper: AnalyticsEvents? = null
    private var provisionRepository: ProvisionRepository? = null

    init {
        // Static and overwritten by every construction, so the companion getter returns the config
        // of the most recently built component.
        cachedFlavorConstants = flavorConstants
        // Selects the analytics agent. If stats or analytics are disabled select the NoOp agent
        selectAnalyticsHelper(analyticsAgentHelper, flavorConstants)
    }

    /**
     * Reads the preference at call time, so calling it again picks up changes. For example,
     * isStats true with analytics disabled gives NoOp, and both true gives the injected helper.
     */
    private fun selectAnalyticsHelper(helper: AnalyticsTracker, constants: ConfigSource) {
        analyticsHelper = when {
            !constants.isStats || !sharedPrefs.isAnalyticsEnabled() -> NoOpAnalyticsTracker()
            else -> helper
        }
    }

    override fun getAnalyticsHelper(): AnalyticsTracker = analyticsHelper ?: analyticsAgentHelper

    /**
     * Until this is first called, the getter falls back to the injected helper, so events go out
     * by default.
     */
    override fun setAmplitudeEventsEnabled(shouldSendEventData: Boolean) {
        localAmplitudeAnalyticsHelper =
            if (shouldSendEventData) amplitudeAnalyticsAgentHelper else NoOpAnalyticsEvents()
    }

    override fun getLoggingInterceptor(): LoggingInterceptor = loggingInterceptor

    override fun getSharedPrefs(): UserPreferences = sharedPrefs

    override fun getProvisionRepository(): ProvisionRepository {

        // Built once and then reused, so the update listener is registered a single time.
        if (provisionRepository == null) {
            provisionRepository = ProvisionRepository(
                getSharedPrefs(), NotificationManagerCompat.from(application), settingsManager, provisionProvider
            ).apply {
                // Each provisioning update re-runs the selection against the preferences as they
                // stand at that moment.
                setOnProvisionUpdateListener {
                    this@AppComponent.selectAnalyticsHelper(
                        this@AppComponent.analyticsAgentHelper,
                        this@AppComponent.flavorConstants
                    )
                }
            }
        }

        return provisionRepository ?: ProvisionRepository(
            getSharedPrefs(), NotificationManagerCompat.from(application), settingsManager, provisionProvider
        )
    }

    override fun getLocalAmplitudeAnalyticsHelper(): AnalyticsEvents =
        localAmplitudeAnalyticsHelper ?: amplitudeAnalyticsAgentHelper

    override fun getRequestsHelper(): RequestsHelper = requestsHelper

    override fun getFlavorConstants(): ConfigSource = flavorConstants

    companion object {
        private var cachedFlavorConstants: ConfigSource? = null

        /**
         * Returns null if no AppComponent has been constructed yet.
         */
        fun getFlavorConstants(): ConfigSource? = cachedFlavorConstants
    }
}
