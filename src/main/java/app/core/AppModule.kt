/*
 * Builds the app's dependencies: each provider method takes already-built collaborators and
 * returns a concrete implementation typed as its interface, or reads a value from an object it is
 * given. The class holds no state and its methods never call each other, so whoever calls them
 * must build inputs first. ConfigSource comes before UserPreferences, DataProviderConfig before
 * WebRequest, and WebRequest before the cache, markers, settings, catalog, token-tag, asset and
 * parental-PIN objects. The session handler comes before the token authenticator, and the data
 * provider component before the session handler and the provision repository. Methods that call a
 * constructor return a new instance on every call.
 */
package app.core

import android.app.Application
import android.os.Build
import androidx.media3.common.util.UnstableApi
import app.base.AppStateStore
import app.config.ConfigSource
import app.debug.settings.AmplitudeErrorDialog
import app.di.members.AppStateEvent
import app.di.members.BackoffEvent
import app.di.members.PlatformProvider
import app.di.members.ReRequestProvisionUseCase
import app.di.members.SessionHandler
import app.di.members.SessionHandlerImpl
import app.di.members.SessionState
import app.dialogs.ComponentProvider
import app.dialogs.UserInfoStore
import app.zenvoto.EmarsysApi
import app.zenvoto.EmarsysHelper
import app.player.tracks.TrackSelectionHelper
import app.settings.store.BroadcastIntentMap
import app.settings.store.DataProviderConfig
import app.settings.store.UserPreferences
import app.settings.store.UserPreferencesImpl
import app.norvator.tv.norvator.login.ForceUpdateActivity
import app.norvator.tv.norvator.login.tvapi.OroLoginActivity
import app.norvator.tv.norvator.model.account.UserDataProvider
import app.norvator.tv.norvator.model.tvapi.AssetCuePoints
import app.norvator.tv.norvator.network.NotificationReceiver
import app.device.DeviceInfoProvider
import app.provision.ProvisionProvider
import app.provision.ProvisionRepository
import app.cast.CastSession
import app.account.UserDataProviderImpl
import app.entitlements.EntitlementsController
import app.token.TokenValidator
import app.http.TokenAuthenticator
import app.http.UserAgentInterceptor
import app.network.BaseUrlHelper
import app.network.RequestsHelper
import app.network.RequestsHelperImpl
import app.network.WebRequest
import app.network.WebRequestImpl
import app.api.SessionRestApi
import app.analytics.AmplitudeSessionHandler
import amplitude.AmplitudeSessionTracker
import app.settings.SettingsManager
import app.errors.ErrorResponseLogger
import app.data.AssetTransaction
import app.data.AssetTransactionImpl
import app.data.CacheManager
import app.data.CacheManagerImpl
import app.data.CatalogDataSource
import app.data.CatalogDataSourceImpl
import app.data.MarkersRepository
import app.data.MarkersRepositoryImpl
import com.google.gson.Gson
import app.network.LoggingInterceptor
import app.tracking.AmplitudeAnalyticsHelper
import app.tracking.EmarsysAnalyticsHelper
import app.cast.device.CastDeviceController
import java.util.Locale
import app.cache.CacheCleaner
import app.cast.session.CastSessionImpl
import app.norvator.tv.norvator.R

class AppModule {
    /**
     * The constructor takes the permission manager second and preferences third, unlike this
     * parameter list, so any reordering must follow CacheManagerImpl's signature.
     */
    fun provideCacheManager(
        webRequest: WebRequest,
        sharedPrefs: UserPreferences,
        cacheCleaner: CacheCleaner,
        permissionManager: PermissionManager
    ): CacheManager {
        return CacheManagerImpl(
            webRequest, permissionManager, sharedPrefs, cacheCleaner
        )
    }

    /**
     * featureLevel is passed before markersEvent, which swaps the order of the parameter list.
     */
    fun provideMarkersRepository(
        webRequest: WebRequest, markersEvent: kotlinx.coroutines.flow.MutableSharedFlow<Unit>, featureLevel: Int
    ): MarkersRepository = MarkersRepositoryImpl(
        webRequest, featureLevel, markersEvent
    )

    /**
     * UnstableApi marks use of media3 APIs that need an explicit opt-in. The locale flow comes
     * from provideAppLocale, so the helper sees every locale change made through the mutable flow.
     */
    @UnstableApi
    fun provideLocaleManager(
        appLocale: kotlinx.coroutines.flow.StateFlow<Locale>,
        sharedPrefs: UserPreferences
    ): app.player.tracks.TrackSelectionHelper {
        return TrackSelectionHelper(appLocale, sharedPrefs)
    }

    /**
     * A null ConfigSource throws NullPointerException here, so the flavor config must exist before
     * preferences are built.
     */
    fun provideSharedPrefsHelper(
        application: Application, flavorConstantsKt: ConfigSource?
    ): UserPreferences {
        return UserPreferencesImpl(application.applicationContext, flavorConstantsKt!!)
    }

    /**
     * Every nullable argument is force-unwrapped, so any null input fails at construction. Only
     * prefix and platformCode are taken from the config.
     */
    fun provideRequestConfig(
        sharedPrefs: UserPreferences?,
        flavorConstants: ConfigSource?,
        application: Application?,
        configModel: DataProviderConfig
    ): RequestsHelper {
        return RequestsHelperImpl(
            sharedPrefs!!,
            flavorConstants!!,
            application!!,
            configModel.prefix,
            configModel.platformCode
        )
    }

    fun provideSettingsManager(
        sharedPrefs: UserPreferences,
        webRequest: WebRequest,
        gson: Gson
    ): SettingsManager = SettingsManager(sharedPrefs, webRequest, gson)

    /**
     * The endpoint string is forwarded unchanged.
     */
    fun provideWebRequest(
        application: Application,
        dpConfigModel: DataProviderConfig,
        loggingInterceptor: LoggingInterceptor,
        userAgentInterceptor: UserAgentInterceptor,
        componentProvider: ComponentProvider,
        baseUrlHelper: BaseUrlHelper,
        endpoint: String
    ): WebRequest = WebRequestImpl(
        application,
        dpConfigModel,
        loggingInterceptor,
        userAgentInterceptor,
        componentProvider,
        baseUrlHelper,
        endpoint
    )


    /**
     * The login class from DataProviderConfig is the activity that LoginRedirector starts. With
     * provideDataProviderConfig that class is OroLoginActivity. The application context is passed,
     * which is why LoginRedirector adds FLAG_ACTIVITY_NEW_TASK.
     */
    fun provideLoginGate(
        application: Application, sharedPrefs: UserPreferences, dpConfigModel: DataProviderConfig
    ): PermissionManager =
        LoginRedirector(application.applicationContext, sharedPrefs, dpConfigModel.loginClass)

    /**
     * Both analytics helpers are built inline, so each call creates new helper instances.
     * settingsManager is named but stays in its positional slot, which Kotlin requires when
     * positional arguments follow a named one.
     */
    fun provideDataProvider(
        application: Application,
        flavorConstantsKt: ConfigSource,
        sharedPreferencesHelper: UserPreferences,
        loggingInterceptor: LoggingInterceptor,
        requestsHelper: RequestsHelper,
        emarsysHelper: EmarsysHelper,
        provisionProvider: ProvisionProvider,
        settingsManager: app.settings.SettingsManager,
        amplitudeSessionHandler: AmplitudeSessionHandler,
    ): DataProviderComponent = AppComponent(
        application,
        sharedPreferencesHelper,
        flavorConstantsKt,
        EmarsysAnalyticsHelper(
            application.applicationContext,
            sharedPreferencesHelper,
            emarsysHelper
        ),
        loggingInterceptor,
        requestsHelper,
        provisionProvider,
        settingsManager = settingsManager,
        AmplitudeAnalyticsHelper(
            sharedPreferencesHelper,
            amplitudeSessionHandler
        )

    )


    /**
     * Arguments reach SessionHandlerImpl in its own constructor order, not this parameter order.
     * The DataProviderComponent must already exist, so provideDataProvider runs first.
     */
    fun provideSessionHandler(
        platformProvider: PlatformProvider,
        emarsysHelper: EmarsysApi,
        deviceInfoProvider: DeviceInfoProvider,
        cacheCleaner: CacheCleaner,
        sharedPrefs: UserPreferences,
        backoffEvent: BackoffEvent,
        provisionProvider: ProvisionProvider,
        sessionRestApi: SessionRestApi,
        loginEvent: kotlinx.coroutines.flow.MutableStateFlow<String>,
        baseUrlHelper: BaseUrlHelper,
        componentProvider: ComponentProvider,
        flavorConstants: ConfigSource,
        broadcastIntentMap: BroadcastIntentMap,
        featureLevel: Int,
        dataProvider: DataProviderComponent,
        reRequestProvisionUseCase: ReRequestProvisionUseCase,
        amplitudeSessionHandler: AmplitudeSessionHandler,
        msqEntitlementsController: EntitlementsController
    ): SessionHandler {
        return SessionHandlerImpl(
            sharedPrefs,
            deviceInfoProvider,
            platformProvider,
            emarsysHelper,
            cacheCleaner,
            sessionRestApi,
            featureLevel,
            provisionProvider,
            backoffEvent,
            loginEvent,
            broadcastIntentMap,
            dataProvider,
            reRequestProvisionUseCase,
            amplitudeSessionHandler,
            msqEntitlementsController,
            flavorConstants
        )
    }

    /**
     * Returns the given object itself, typed as Members; nothing new is created.
     */
    fun provideDataAccessor(dataAccess: DataAccessor): Members = dataAccess

    fun provideCastSession(castDeviceController: CastDeviceController): CastSession =
        CastSessionImpl(castDeviceController)

    /**
     * Needs a built SessionHandler, so provideSessionHandler must run before this.
     */
    fun provideTokenAuthenticator(
        tvApiSessionHandler: SessionHandler,
        tokenValidator: TokenValidator,
        backoffEvent: BackoffEvent,
        sharedPrefs: UserPreferences,
        endpoint: String
    ): TokenAuthenticator {
        return TokenAuthenticator(
            tvApiSessionHandler, tokenValidator, backoffEvent, sharedPrefs, endpoint
        )
    }

    /**
     * Returns an AppStateStore, exposed as the AmplitudeSessionTracker interface.
     */
    fun provideAmplitudeSessionTracker(
        sharedPrefs: UserPreferences,
        appStateEvent: AppStateEvent, featureLevel: Int,
        deviceInfoProvider: DeviceInfoProvider
    ): AmplitudeSessionTracker =
        AppStateStore(
            sharedPrefs,
            appStateEvent,
            featureLevel,
            deviceInfoProvider
        )

    fun provideUserDataProvider(
        sharedPrefs: UserPreferences,
        flavorConstants: ConfigSource,
        configModel: DataProviderConfig
    ): UserDataProvider = UserDataProviderImpl(
        sharedPrefs, flavorConstants, configModel
    )

    fun provideCatalogDataSource(webRequest: WebRequest): CatalogDataSource {
        return CatalogDataSourceImpl(webRequest)
    }

    /**
     * The dialog is built from preferences, the translation service and the error logger.
     */
    fun provideErrorResponseParser(
        sharedPrefs: UserPreferences, translator: TranslationService,
        errorResponseLogger: ErrorResponseLogger
    ): app.debug.settings.AmplitudeErrorDialog =
        app.debug.settings.AmplitudeErrorDialog(sharedPrefs, translator, errorResponseLogger)

    /**
     * Only createAccountUrl is read from ConfigSource.
     */
    fun provideTokenTagHandler(
        webRequest: WebRequest,
        flavorConstants: ConfigSource
    ): TokenTagHandler =
        TokenTagHandlerImpl(
            webRequest,
            flavorConstants.createAccountUrl
        )

    fun provideDataRepository(
        webRequest: WebRequest,
        sharedPrefs: UserPreferences,
        translator: TranslationService
    ): AssetTransaction {
        return AssetTransactionImpl(webRequest, sharedPrefs, translator)
    }

    /**
     * Returns the same object as the mutable locale, handed out only as StateFlow, so readers see
     * every update made through the mutable reference.
     */
    fun provideAppLocale(mutableAppLocale: kotlinx.coroutines.flow.MutableStateFlow<Locale>): kotlinx.coroutines.flow.StateFlow<Locale> =
        mutableAppLocale

    /**
     * The repository takes webRequest first and preferences second, the reverse of this parameter
     * list.
     */
    fun provideSettingsRepository(
        sp: UserPreferences,
        webRequest: WebRequest
    ): ParentalControlDataAccess = ParentalPinRepository(webRequest, sp)

    /**
     * Returns whatever object preferences hold in assetCuePoints at the time of the call.
     */
    fun provideCuePoints(sp: UserPreferences): AssetCuePoints =
        sp.assetCuePoints

    /**
     * Each call creates a new, separate map.
     */
    fun provideBroadcastIntentMap(): BroadcastIntentMap = BroadcastIntentMapImpl()

    fun provideUserInfoProvider(
        helper: UserPreferences,
        userDataProvider: UserDataProvider
    ): UserInfoStore =
        UserInfoStore(helper, userDataProvider)

    /**
     * Combines the given version code with fixed values: the login, force-update and notification
     * receiver classes, and the device OS release string from Build.VERSION.RELEASE.
     */
    fun provideDataProviderConfig(versionCode: Int): DataProviderConfig = DataProviderConfig(
        OroLoginActivity::class.java,
        versionCode,
        "13.3",
        ForceUpdateActivity::class.java,
        NotificationReceiver::class.java,
        false,
        "mobid.",
        "A",
        Build.VERSION.RELEASE
    )

    /**
     * Resolved from string resources, so the result follows the application's current resource
     * configuration.
     */
    fun getAppName(application: Application) = application.getString(R.string.app_name)

    fun getEmptyString(): String = ""
    fun getDefaultInt(): Int = 0
    fun getDefaultRetryCount(): Int = 8

    fun provideVersionCode(): Int = 1791463262

    /**
     * Returns the isRenting flag of the flavor config.
     */
    fun isMockEnabled(flavorConstantsKt: ConfigSource): Boolean = flavorConstantsKt.isRenting
    /**
     * Returns the livetvCollectionName preference, which may be null.
     */
    fun getStoredString(sp: UserPreferences): String? =
        sp.livetvCollectionName

    /**
     * Returns the episodesCollectionName preference, which may be null.
     */
    fun getDeviceId(sp: UserPreferences): String? =
        sp.episodesCollectionName

    /**
     * Returns the relatedCollectionName preference, which may be null.
     */
    fun getUserToken(sp: UserPreferences): String? =
        sp.relatedCollectionName

    /**
     * Reads the handler's sessionState once, at the time of the call.
     */
    fun getSessionState(sessionHandler: SessionHandler): SessionState =
        sessionHandler.sessionState

    fun getDefaultValue(): String = ""
    /**
     * Exposes the repository held by the component, so provideDataProvider must have built that
     * component first.
     */
    fun provideProvisionStatus(dpi: DataProviderComponent): ProvisionRepository =
        dpi.provisionRepository


    companion object AppModuleCompanion
}
