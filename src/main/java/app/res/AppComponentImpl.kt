/*
 * Builds the app's object graph by hand and shares it. A few values are created eagerly in
 * declaration order while the component is constructed: the module, config source, preferences,
 * permission manager, scope and event flows. Most others are `by lazy`, so each is built on its
 * first read and then reused, and that read can pull a whole chain into being (webRequest pulls
 * endpoint, the interceptors and httpClient). Getter-only properties call their source again on
 * every read. The inject overloads copy these shared instances into screens, views and services,
 * and the init block starts state observation once construction ends.
 */
package app.res

import accessibility.PlayerAccessibilityHelper
import account.AccountActivity
import adapters.AssetViewHolder
import android.app.Application
import android.net.ConnectivityManager
import androidx.lifecycle.ViewModelProvider
import androidx.media3.common.AudioAttributes
import androidx.media3.common.util.Clock
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector
import api.ApiClient
import api.ApiConfig
import app.analytics.AmplitudeSessionHandler
import app.analytics.AnalyticsEvents
import app.analytics.AnalyticsTracker
import app.api.MembersApi
import app.api.SessionRestApi
import app.core.DataAccessorImpl
import app.base.BaseActivity
import app.base.BaseFragment
import app.cache.CacheCleaner
import app.carousel.player.CarouselPlayer
import app.carousel.player.CarouselView
import app.cast.CastDevicesRepository
import app.cast.device.CastDeviceController
import app.config.ConfigSource
import app.config2.AppConfig
import app.consent.ConsentFragment
import app.core.AppModule
import app.core.DataProviderComponent
import app.core.PermissionManager
import app.core.TranslationService
import app.core.Translator
import app.debug.settings.DeveloperDetailsFragment
import app.debug.settings.EnvironmentDialog
import app.device.DeviceInfoProvider
import app.di.members.AppStateEvent
import app.di.members.BackoffEvent
import app.di.members.HostInjector
import app.di.members.HostScreen
import app.di.members.PlatformFactory
import app.di.members.ReRequestProvisionUseCaseFactory
import app.di.members.SessionHandler
import app.di.members.ToolbarInjector
import app.di.members.TvApiInjector
import app.dialogs.AssetDataCollector
import app.dialogs.DialogFactory
import app.dialogs.DialogHelper
import app.dialogs.ReceiptVerifier
import app.dialogs.PaymentDialogs
import app.dialogs.PaywallHelper
import app.dialogs.ViewModelFactory
import app.download.DownloadQualityFragment
import app.download.DownloadQualityInjector
import app.download.osd.DownloadBottomSheet
import app.entitlements.EntitlementsController
import app.favourites.FavouriteRepository
import app.injection.DetailsMembersInjector
import app.mapping.AssetLabelsProvider
import app.mapping.DiscoveryDataMapper
import app.network.NetworkReceiver
import app.network.LoggingInterceptor
import app.network.BaseUrlHelper
import app.http.UserAgentInterceptor
import app.dialogs.ComponentProvider
import app.provision.ProvisionProvider
import app.bandwidth.BandwidthMeter
import android.content.Context
import app.norvator.tv.norvator.cast.CastController
import app.norvator.tv.norvator.cast.CastView
import app.norvator.tv.norvator.fcm.MyFirebaseMessagingService
import app.norvator.tv.norvator.login.ForceUpdateActivity
import app.norvator.tv.norvator.login.qr.ScannerInformationActivity
import app.norvator.tv.norvator.login.splash.SplashActivity
import app.norvator.tv.norvator.model.common.AppName
import app.norvator.tv.norvator.model.consumable.Consumable
import app.norvator.tv.norvator.model.player.MediaParametersFactory
import app.norvator.tv.norvator.network.NotificationReceiver
import app.norvator.tv.norvator.no_connection.NoConnectionActivity
import app.norvator.tv.norvator.playback.chromecast.PhantomPlayerActivity
import app.norvator.tv.norvator.playback.exo2.ExoPlayerProvider
import app.norvator.tv.norvator.player.binge_watching.BingeWatchingView
import app.norvator.tv.norvator.player.suggestions.SuggestionsView
import app.norvator.tv.norvator.player.ui.controls.PlayerControlsView
import app.norvator.tv.norvator.player.ui.controls.PlayerToolbarView
import app.norvator.tv.norvator.player.ui.controls.TenSecSeekView
import app.norvator.tv.norvator.player.ui.mediatracks.AudioTextTrackSelectionView
import app.norvator.tv.norvator.player.ui.offline.OfflinePlayerActivity
import app.norvator.tv.norvator.tvapi.BasePageFragment
import app.norvator.tv.norvator.tvapi.TopComponentToolbar
import app.norvator.tv.norvator.tvapi.TvApiFragment
import app.norvator.tv.norvator.tvapi.details.DetailsAdapter
import app.norvator.tv.norvator.tvapi.details.view.DownloadQualityView
import app.norvator.tv.norvator.tvapi.discovery.DiscoveryHeaderView
import app.norvator.tv.norvator.tvapi.discovery.DiscoveryRowView
import app.norvator.tv.norvator.tvapi.members.MemberDetailsFragment
import app.norvator.tv.norvator.tvapi.members.MemberEditFragment
import app.norvator.tv.norvator.tvapi.members.MembersFragment
import app.norvator.tv.norvator.tvapi.members.MembersListFragment
import app.norvator.tv.norvator.tvapi.tv.comons.TvComonsView
import app.norvator.tv.norvator.tvguide.slotMachineGuide.programsItem.SlotMachineGuideProgramsItemView
import app.norvator.tv.norvator.webpage.WebPageActivity
import app.player.state.StopMarkerControllerFactory
import app.core.DeviceProfile
import controllers.MarkersController
import downloads.DownloadsDaoAccess
import app.playback.PlaybackStatistics
import app.playback.PlayerSessionFactory
import okhttp3.OkHttpClient
import app.errors.ErrorResponseLogger
import app.core.BroadcastIntentMapImpl
import app.settings.store.UserPreferences
import app.settings.ui.BuildInfoProvider
import app.token.TokenValidator
import app.playerstats.PlayerStatsRepository
import app.members.RemovedMemberUseCase
import app.zenvoto.EmarsysHelper
import app.zenvoto.EmarsysManager
import app.zenvoto.EmarsysModule
import app.zenvoto.event.EmarsysEvent
import app.zenvoto.event.EmarsysEventBuilder
import assets.AssetCache
import assets.AssetRepository
import assets.AssetTileView
import channels.ChannelsController
import chromecast.ChromecastHelper
import com.google.gson.Gson
import content.ContentStore
import controllers.BouquetController
import app.norvator.tv.norvator.model.tvapi.ShortChannel
import app.norvator.tv.norvator.model.tvapi.data
import controllers.ProfileController
import devices.CastDeviceComponent
import devices.CastDeviceModule
import di.firebase.FirebaseInitializerFactory
import di.firebase.FirebaseMessagingInjector
import di.members.FlavorTranslatorInjector
import discovery.DiscoveryRepository
import engine.ProgramEngine
import epg.EpgRowView
import favourites.WatchlistManager
import filters.FilterView
import guide.GuideView
import home.HomeView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import library.LibraryFragment
import lifecycle.ActivityLifecycleProvider
import live.LiveControlsView
import menu.MenuFragment
import mirror.MirrorHandler
import modal.ModalCastView
import onboarding.OnboardingFragment
import org.kefirsf.bb.BBProcessorFactory
import pages.GridPageFragment
import pages.ListPageFragment
import pages.PageFragment
import pin.PinDialog
import pin.PinFragment
import playback.AppBandwidthMeter
import playback.PlaybackFragment
import playback.TrackController
import player.PlayerHelper
import prefs.PreferencesStore
import profiles.ProfileDialog
import profiles.ProfilesFragment
import profiles.ProfilesManager
import programs.ProgramsController
import purchase.PurchaseFragment
import queue.PlayingQueueRepository
import recordings.RecordingsFragment
import region.selector.RegionSelectorFragment
import repository.ContentRepository
import resources.ResourceLoader
import scroll.ScrollHelper
import search.SearchResultsView
import session.SessionManager
import settings.SettingsFragment
import state.StateManager
import state.StateStore
import stats.StatsControllerProvider
import subtitles.SeriesVodSubtitleProvider
import talnetia.NavAssetsView
import theme.ThemeManager
import toolbar.ToolbarActivity
import tracking.EventTracker
import translations.TranslationProvider
import tv.norvator.download_to_go.exoplayer.NorvatorDownloadService
import tv.norvator.shorts.ShortsView
import tvguide.TvGuideFragment
import version.VersionProvider
import widgets.BadgeView
import app.inject.ShortsRepositoryFactory
import app.inject.ShortsViewInjector
import java.util.Locale
import android.media.AudioManager
import androidx.lifecycle.MutableLiveData
import app.api.PlayerTransaction
import app.bookmarks.BookmarkManager
import app.dialogs.PipCloseEvent
import app.dialogs.ProcessResumed
import app.download.core.AppDownloadNotifier
import app.download.core.DownloadIdResolver
import app.download.core.DownloadPairStateFlow
import app.download.core.DownloadStateSharedFlow
import app.download.core.DownloadTracker
import app.download.core.ProgressMapStateFlow
import app.download.usecase.DownloadStreamUseCase
import app.download.usecase.FetchDownloadsUseCase
import app.download.usecase.PauseDownloadUseCase
import app.download.usecase.RemoveDownloadUseCase
import app.download.usecase.RenewLicenseUseCase
import app.download.usecase.ResumeDownloadUseCase
import app.download2.DownloadApi
import app.download2.DownloadUrlRepository
import app.injection2.DiscoveryRowViewMembersInjector
import app.network.WebRequest
import app.network.WebRequestImpl
import app.norvator.tv.norvator.model.player.AssetMediaUrl
import app.norvator.tv.norvator.player.ui.PlayerActivity
import app.npvr.NpvrManager
import app.player.PlayerActivityInjector
import app.player.PlayerViewModelFactory
import app.player.state.ChangeEpgForChannelWatcher
import app.player.state.PlayerFactory
import app.player.state.PlayerTimerEvents
import app.player.state.RestartEpgUpdater
import app.property.DebugAdapter
import app.toolbar.ToolbarIconBinder
import app.toolbar.ToolbarIconBinderFactory
import app.di.members.TranslationsManagerFactory
import app.norvator.tv.norvator.migration_process.rebranding.RebrandingUseCase
import json.JsonMerger
import translations.TranslationsUseCase
import app.vallenor.ParentalGuard
import billing.ReceiptManagerBase
import blackout.BlackoutsManager
import cast.CastDialog
import cast.CastState
import cdn.CdnCallbackManager
import drm.RefreshDrmUseCase
import exo.AppTrackSelector
import fingerprint.FingerprintController
import heartbeat.HeartbeatTokenUseCase
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.StateFlow
import app.castevents.CastStopMarkerEvent
import app.core.AppLifecycleOwner
import app.rent.RentManager
import controllers.TvApiRemindersController
import flows.StateStream
import kotlinx.coroutines.launch
import msisdn.MsisdnAuthApi
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import app.norvator.tv.norvator.model.tvapi.DeletableType
import logout.LogOutUseCase
import members.MembersEnabledUseCase
import player.CastPlayer
import player.PlayerController
import player.PlayerCreator
import player.PlayerData
import tracks.TrackSelectionController
import app.player.tracks.TrackSelectionHelper
import tv.norvator.download_to_go.exoplayer.DownloadToGo
import tv.norvator.download_to_go.exoplayer.model.DownloadState
import ui.PlayerMode
import ui.PlayerSize

/**
 * The app's object graph, wired by hand through AppModule. Each dependency is built once, on
 * first use; ExApplication hands this one object out under all its accessor names.
 */
@UnstableApi
class AppComponentImpl(private val application: Application) : AppComponent {

    /**
     * Created first because the eager initializers below call it during construction. Kotlin runs
     * property initializers in declaration order, so a field declared above this one would find it
     * still null.
     */
    private val module = AppModule()

    /**
     * Eager and declared before sharedPrefs, whose initializer reads it; endpoint, msisdnAuthApi
     * and many injections read it as well.
     */
    override val configSource: ConfigSource = AppConfig()

    /**
     * Built eagerly from the application and the config source. getUserPreferences and the
     * userPreferences property both return this one instance, and it is passed to most
     * dependencies below.
     */
    private val sharedPrefs: UserPreferences = module.provideSharedPrefsHelper(application, configSource)

    /**
     * Takes sharedPrefs for two parameters plus a processor from BBProcessorFactory.
     * getTranslationService, translationService and most inject overloads hand out this single
     * instance.
     */
    private val translator: Translator by lazy {
        Translator(sharedPrefs, sharedPrefs, configSource, BBProcessorFactory.getInstance().create())
    }

    /**
     * Derived from the module's version code. It is eager because permissionManager on the next
     * line needs it during construction; webRequest, requestsHelper, userDataProvider and
     * platformProvider read it later.
     */
    private val dataProviderConfig = module.provideDataProviderConfig(module.provideVersionCode())

    /**
     * Built eagerly, so the login gate exists as soon as the component does. SplashActivity,
     * HostScreen, DetailsAdapter, cacheManager and the player view model all receive this same
     * instance.
     */
    val permissionManager: PermissionManager =
        module.provideLoginGate(application, sharedPrefs, dataProviderConfig)

    /**
     * With the SupervisorJob, a child coroutine that fails does not cancel its siblings or the
     * scope. Work launched here starts on the main thread unless it switches dispatcher.
     */
    override val applicationScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * An alias: every read returns the same applicationScope, not a new scope.
     */
    override val coroutineScope: CoroutineScope get() = applicationScope

    /**
     * processResumedEvent drops this flow's first value and keeps only true ones. For the values
     * true, false, true it emits once, for the last true. appLifecycleOwner, the session tracker
     * and the player view model receive this same instance.
     */
    override val stateEvent = AppStateEvent()

    /**
     * Taken from the module's default int and passed unchanged to the session tracker and the
     * session handler.
     */
    val featureLevel = module.getDefaultInt()
    /**
     * One Gson instance serves the settings manager, translations, player sessions, receipt
     * verification and the MSISDN Retrofit converter.
     */
    val gson = Gson()
    /**
     * The same instance goes to both sessionHandler and tokenAuthenticator.
     */
    val backoffEvent = BackoffEvent()
    /**
     * A StateFlow seeded from the module. The same flow is given to both the session handler and
     * the messaging helper, so a value set through one can be collected through the other.
     */
    private val loginEvent = MutableStateFlow(module.getEmptyString())
    /**
     * Starts at the device locale read during construction. Within this component only
     * provideAppLocale and translationsManager receive the mutable flow; everything else reads
     * appLocale.
     */
    private val mutableAppLocale = MutableStateFlow(Locale.getDefault())
    /**
     * Readers get this view rather than mutableAppLocale. preferredLocale delegates its StateFlow
     * members to it, and the details adapter, discovery rows, track selection and the player view
     * model are given it.
     */
    val appLocale = module.provideAppLocale(mutableAppLocale)

    /**
     * The environment chosen in the developer settings, else the flavour's; read once per start.
     */
    private val endpoint: String by lazy { sharedPrefs.endpoint ?: configSource.tvapiEndpoint }

    /**
     * One logging interceptor is shared by webRequest, dataProvider and httpClient.
     */
    private val loggingInterceptor by lazy { LoggingInterceptor() }
    override val userAgentInterceptor by lazy { UserAgentInterceptor() }
    private val componentProvider by lazy { ComponentProvider() }
    /**
     * Shared by webRequest and sessionHandler, and both read its base URL from sharedPrefs.
     */
    private val baseUrlHelper by lazy { BaseUrlHelper(sharedPrefs) }

    /**
     * Its first read resolves endpoint and builds httpClient. Building httpClient does not build
     * tokenAuthenticator, because the client's lambdas read that only when a request runs. By then
     * webRequest has been stored, so the chain tokenAuthenticator → sessionHandler →
     * webRequest.createService finds it built.
     */
    override val webRequest: WebRequest by lazy {
        WebRequestImpl(
            application, dataProviderConfig, loggingInterceptor, userAgentInterceptor,
            componentProvider, baseUrlHelper, endpoint, httpClient
        )
    }

    /**
     * Depends on the preferences, the config, the application and the provider config.
     * deviceInfoProvider and dataProvider read it.
     */
    val requestsHelper by lazy {
        module.provideRequestConfig(sharedPrefs, configSource, application, dataProviderConfig)
    }
    /**
     * The settings manager talks to the server through webRequest and parses with the shared gson;
     * parentalGuard and dataProvider receive it.
     */
    val settingsManager by lazy { module.provideSettingsManager(sharedPrefs, webRequest, gson) }
    /**
     * One instance is shared by dataProvider, sessionHandler and the re-request provision use case
     * built inside sessionHandler.
     */
    override val provisionProvider by lazy { ProvisionProvider(webRequest) }
    /**
     * The deviceInfo property calls provide() on this provider on every read instead of caching
     * the result.
     */
    val deviceInfoProvider by lazy { DeviceInfoProvider(application, sharedPrefs, requestsHelper) }
    /**
     * Built from stateEvent and featureLevel, so it sees the same foreground and background states
     * as processResumedEvent.
     */
    private val amplitudeSessionTracker by lazy {
        module.provideAmplitudeSessionTracker(sharedPrefs, stateEvent, featureLevel, deviceInfoProvider)
    }
    /**
     * The same logger goes to the error parser on the next line and to the session handler below.
     */
    private val errorResponseLogger by lazy { ErrorResponseLogger() }
    /**
     * Built by the module's provideErrorResponseParser with the translator and the shared
     * errorResponseLogger.
     */
    val amplitudeErrorDialog by lazy { module.provideErrorResponseParser(sharedPrefs, translator, errorResponseLogger) }
    /**
     * The init block launches observeAppState on it. The first read therefore happens on the main
     * thread after construction and builds the tracker, deviceInfoProvider and requestsHelper
     * along with it.
     */
    private val amplitudeSessionHandler by lazy { AmplitudeSessionHandler(amplitudeSessionTracker, errorResponseLogger) }

    /**
     * A factory, created eagerly; the messaging helper, its badge event and its credentials
     * provider all come from it.
     */
    private val emarsysModule = EmarsysModule()
    /**
     * The same badge event goes to the messaging helper and the toolbar icon binder, so the badge
     * the helper updates is the one the toolbars show.
     */
    val badgeEvent by lazy { emarsysModule.provideBadgeEvent() }

    /**
     * The event flow and the credentials provider are created here and passed only to this helper.
     * Its scope is applicationScope, and its login flow is the loginEvent that sessionHandler also
     * receives.
     */
    override val emarsysHelper: EmarsysHelper by lazy {
        emarsysModule.provideEmarsysHelper(
            application, MutableStateFlow(Consumable(EmarsysEvent(module.getEmptyString(), emptyMap()))), EmarsysEventBuilder(), sharedPrefs, badgeEvent,
            applicationScope,
            emarsysModule.provideCredentialsProvider(module.getDefaultInt(), module.getEmptyString()),
            loginEvent
        )
    }

    /**
     * The first read builds emarsysHelper, provisionProvider, settingsManager, requestsHelper and
     * the session handler. analyticsTracker and getAmplitudeAnalytics then ask this provider again
     * on every call.
     */
    private val dataProvider: DataProviderComponent by lazy {
        module.provideDataProvider(
            application, configSource, sharedPrefs, loggingInterceptor, requestsHelper, emarsysHelper,
            provisionProvider, settingsManager, amplitudeSessionHandler
        )
    }

    /**
     * Derived from dataProvider. rentManager's ReceiptVerifier and the player view model read this
     * one instance.
     */
    val provisionRepository by lazy { module.provideProvisionStatus(dataProvider) }
    /**
     * Backs parentalGuard together with settingsManager.
     */
    val parentalControlDataAccess by lazy { module.provideSettingsRepository(sharedPrefs, webRequest) }
    val playerStatsRepository by lazy { PlayerStatsRepository() }
    val removedMemberUseCase by lazy { RemovedMemberUseCase() }
    /**
     * Selected by the provider config's platform code and given to sessionHandler.
     */
    val platformProvider by lazy { PlatformFactory.newInstance(dataProviderConfig.platformCode, sharedPrefs) }
    private val cacheCleaner by lazy { CacheCleaner() }
    /**
     * The cast runs during construction, so if the module returned another type, a
     * ClassCastException would stop the component from being built. sessionHandler,
     * NotificationReceiver and the messaging service share this instance.
     */
    val broadcastIntentMap = module.provideBroadcastIntentMap() as BroadcastIntentMapImpl
    /**
     * Wraps a MembersApi service created from webRequest. The toolbar icon binder reads members
     * through it.
     */
    val members by lazy { module.provideDataAccessor(DataAccessorImpl(webRequest.createService(MembersApi::class.java))) }
    /**
     * Only the re-request provision use case built in sessionHandler uses it here.
     */
    val profileController by lazy { ProfileController(webRequest.createService(SessionRestApi::class.java)) }
    override val entitlementsController by lazy { EntitlementsController(webRequest) }

    /**
     * Receives most of the graph, so its first read, usually via tokenAuthenticator on the first
     * request, builds dataProvider, emarsysHelper, platformProvider and the rest. The re-request
     * provision use case is constructed here from provisionProvider and profileController.
     */
    override val sessionHandler: SessionHandler by lazy {
        module.provideSessionHandler(
            platformProvider, emarsysHelper, deviceInfoProvider, cacheCleaner, sharedPrefs, backoffEvent, provisionProvider,
            webRequest.createService(SessionRestApi::class.java), loginEvent, baseUrlHelper, componentProvider, configSource,
            broadcastIntentMap, featureLevel, dataProvider,
            ReRequestProvisionUseCaseFactory.newInstance(provisionProvider, profileController), amplitudeSessionHandler,
            entitlementsController
        )
    }

    /**
     * Derived from sessionHandler; PlayerActivity receives it as its log-out event.
     */
    override val sessionState by lazy { module.getSessionState(sessionHandler) }
    /**
     * Pairs sessionHandler with a TokenValidator over the preferences and the same endpoint
     * webRequest uses. httpClient's interceptor and authenticator both call into this object.
     */
    override val tokenAuthenticator by lazy {
        module.provideTokenAuthenticator(sessionHandler, TokenValidator(sharedPrefs), backoffEvent, sharedPrefs, endpoint)
    }
    /**
     * Receives permissionManager, so cache handling sees the same login gate as the screens.
     */
    override val cacheManager by lazy { module.provideCacheManager(webRequest, sharedPrefs, cacheCleaner, permissionManager) }
    /**
     * The transaction used for collections, discovery pages and favourites. bouquetController,
     * favouriteRepository, EnvironmentDialog, the shorts repository and the player view model
     * share it.
     */
    override val assetTransaction by lazy { module.provideDataRepository(webRequest, sharedPrefs, translator) }
    override val userDataProvider by lazy { module.provideUserDataProvider(sharedPrefs, configSource, dataProviderConfig) }
    /**
     * No lazy here: every read calls the module again. PlayerController reads it once, when it is
     * built.
     */
    override val cuePoints get() = module.provideCuePoints(sharedPrefs)
    override val appName by lazy { AppName(module.getAppName(application)) }
    override val tvApiService by lazy { webRequest.getTvApiService() }
    /**
     * Asks dataProvider on every read; analyticsTracker() returns this same property.
     */
    override val analyticsTracker: AnalyticsTracker get() = dataProvider.getAnalyticsHelper()
    override val deviceInfo get() = deviceInfoProvider.provide()
    /**
     * The system service is looked up once and cast; PlayerController and the player view model
     * share it.
     */
    override val connectivityManager by lazy {
        application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    }
    override val favouriteRepository by lazy { FavouriteRepository(assetTransaction, sharedPrefs, translator, cacheCleaner) }
    override val defaultRenderersFactory by lazy { DefaultRenderersFactory(application) }
    override val loadControl by lazy { DefaultLoadControl() }
    /**
     * Returns Media3's default attributes on every read.
     */
    override val audioAttributes: AudioAttributes get() = AudioAttributes.DEFAULT
    /**
     * The collector uses Media3's default clock.
     */
    override val analyticsCollector by lazy { DefaultAnalyticsCollector(Clock.DEFAULT) }
    override val app: Application get() = application
    override val accessibilityHelper by lazy { PlayerAccessibilityHelper(application) }
    override val assetDataCollector by lazy { AssetDataCollector() }
    override val mediaParametersFactory by lazy { MediaParametersFactory() }
    override val castDeviceController by lazy { CastDeviceController() }
    override val castDevicesRepository by lazy { CastDevicesRepository() }
    /** The bouquet is the live TV collection's first row of channels. */
    override val bouquetController by lazy {
        // If no collection rows come back, or the first has no query, the chain yields null and
        // orEmpty turns it into an empty list. Otherwise the query's discovery page is requested
        // with 500 as its third argument, and only ShortChannel assets are kept. A page of three
        // channels and one other asset therefore gives three channels. Null data or null assets
        // never throws.
        BouquetController {
            assetTransaction.getCollectionRows(sharedPrefs.liveTvCollectionName, null).data?.collections?.firstOrNull()?.query
                ?.let { assetTransaction.getDiscoveryPage(it, null, 500).data?.assets?.filterIsInstance<ShortChannel>() }.orEmpty()
        }
    }
    override val mirrorHandler by lazy { MirrorHandler() }
    /**
     * Reading it builds networkReceiver and httpClient for the player session factory, which also
     * gets appLocale and a false flag.
     */
    override val statsControllerProvider by lazy {
        StatsControllerProvider(
            PlayerSessionFactory(
                sharedPrefs, userDataProvider, applicationScope, networkReceiver, gson, httpClient, false, appLocale
            )
        )
    }
    /** The stop markers the player records and the details pages read. */
    val markersController by lazy { MarkersController() }
    /**
     * Shares markersController and playbackStatistics with the rest of the graph. The device
     * profile and downloads access are constructed only once here, because of the lazy.
     */
    override val stopMarkerController by lazy {
        StopMarkerControllerFactory.newInstance(
            DeviceProfile(), markersController, applicationScope, DownloadsDaoAccess(), playbackStatistics, sharedPrefs
        )
    }
    val assetLabelsProvider by lazy { AssetLabelsProvider() }
    /**
     * Maps discovery data with the shared labels provider; the player view model also receives it.
     */
    override val discoveryDataMapper by lazy { DiscoveryDataMapper(assetLabelsProvider) }

    /**
     * One receiver is shared by statistics, npvrManager, the download notifier, the bottom sheet
     * and the player view model.
     */
    val networkReceiver by lazy { NetworkReceiver(application) }

    /**
     * The toolbars' icons (members, cast, inbox badge): one binder for every toolbar and the main
     * screen, working on the main thread.
     */
    val componentIcon: ToolbarIconBinder by lazy {
        // The cast state LiveData is created here, starting at false, and only this binder holds
        // it. members, the messaging helper and badgeEvent are pulled in on first read.
        ToolbarIconBinderFactory.newInstance(
            applicationScope, members, sharedPrefs, MembersEnabledUseCase(sharedPrefs), MutableLiveData(CastState(false)),
            translator, configSource, emarsysHelper, badgeEvent, application
        )
    }
    /**
     * Loads the texts of the app's language; the start runs it before the first screen shows.
     */
    val translationsManager by lazy {
        // Receives mutableAppLocale, so a locale it sets reaches appLocale and every reader of
        // preferredLocale. Its TranslationsUseCase goes through webRequest, so the first read also
        // builds the HTTP chain.
        TranslationsManagerFactory.newInstance(
            sharedPrefs, gson, JsonMerger(), TranslationsUseCase(webRequest, sharedPrefs), translator, configSource,
            RebrandingUseCase(), mutableAppLocale
        )
    }
    /**
     * These flows have no replay and no buffer. An emit with no collectors returns at once and the
     * value is lost; with collectors, emit suspends until each has taken it.
     */
    val purchaseEvent = MutableSharedFlow<ReceiptManagerBase.PurchaseEvent>()
    val markersEvent = MutableSharedFlow<Unit>()
    val deletableEvent = MutableSharedFlow<DeletableType>()

    /**
     * Emits each time the app comes back to the foreground.
     */
    val processResumedEvent: Flow<Unit> = stateEvent.drop(1).filter { it }.map { }
    /**
     * Lists recordings through tvApiService and checks connectivity through the shared
     * networkReceiver.
     */
    val npvrManager by lazy { NpvrManager(translator, networkReceiver, configSource, sharedPrefs, tvApiService) }

    /**
     * Its downloadManager is the one instance given to both downloadTracker and
     * NorvatorDownloadService.
     */
    val downloadToGo by lazy { DownloadToGo(application) }
    /**
     * Starts from a fixed queued pair before any download reports. downloadTracker writes to it
     * and DownloadBottomSheet receives the same flow.
     */
    val downloadPairStateFlow = DownloadPairStateFlow(MutableStateFlow("" to DownloadState.QUEUED))
    /**
     * Starts as an empty map, so readers see no progress until the tracker reports.
     */
    val progressMapStateFlow = ProgressMapStateFlow(MutableStateFlow(emptyMap()))
    /**
     * With extraBufferCapacity 16, up to 16 states wait for slow collectors before emit suspends,
     * and tryEmit returns false on the 17th. With no collectors, states are dropped.
     */
    val downloadStateSharedFlow = DownloadStateSharedFlow(MutableSharedFlow(extraBufferCapacity = 16))
    /**
     * The url repository, the stream use case and NorvatorDownloadService share this notifier.
     */
    private val downloadNotifier by lazy { AppDownloadNotifier(application, translator, networkReceiver, sharedPrefs) }
    /**
     * Download URLs come from a DownloadApi service on webRequest, with media parameters from the
     * shared factory.
     */
    private val downloadUrlProvider by lazy {
        DownloadUrlRepository(webRequest.createService(DownloadApi::class.java), mediaParametersFactory, downloadNotifier)
    }
    /**
     * Built on userDataProvider; both the fetch and the stream use cases resolve ids through this
     * one instance.
     */
    private val downloadIdResolver by lazy { DownloadIdResolver(userDataProvider) }
    /**
     * Binds the download manager to the three flows above and collects on applicationScope, which
     * lives as long as the component.
     */
    private val downloadTracker by lazy {
        DownloadTracker(downloadToGo.downloadManager, downloadPairStateFlow, progressMapStateFlow, downloadStateSharedFlow, applicationScope)
    }
    /**
     * Reads download state through the tracker, so reading it starts downloadToGo and the tracker.
     */
    val fetchDownloadsUseCase by lazy { FetchDownloadsUseCase(downloadTracker, downloadIdResolver) }
    /**
     * Renewing a licence fetches URLs through the same downloadUrlProvider that streaming uses.
     */
    val renewLicenseUseCase by lazy { RenewLicenseUseCase(application, downloadUrlProvider) }
    val downloadStreamUseCase by lazy { DownloadStreamUseCase(application, downloadUrlProvider, downloadNotifier, downloadIdResolver) }
    /**
     * Pause, resume and remove receive only the application, none of the tracker state above.
     */
    val pauseDownloadUseCase by lazy { PauseDownloadUseCase(application) }
    val resumeDownloadUseCase by lazy { ResumeDownloadUseCase(application) }
    val removeDownloadUseCase by lazy { RemoveDownloadUseCase(application) }

    /**
     * Shared by stopMarkerController and PlayerController; the carousel player gets a separate
     * PlaybackStatistics.
     */
    val playbackStatistics by lazy { PlaybackStatistics() }
    /**
     * PlayerController, the player view model and PlayerActivity receive this same adapter.
     */
    val debugAdapter by lazy { DebugAdapter() }
    /**
     * These two events are passed to the player view model.
     */
    val pipCloseEvent by lazy { PipCloseEvent() }
    val processResumed by lazy { ProcessResumed() }

    /**
     * The stream the player screen plays; whoever chooses one sets it.
     */
    val mediaUrlStateFlow = MutableStateFlow<AssetMediaUrl?>(null)
    /**
     * The parental control flag is read once from the config when the guard is built.
     */
    val parentalGuard by lazy { ParentalGuard(settingsManager, configSource.isParentalControl, parentalControlDataAccess) }
    /**
     * Only PlayerController receives it.
     */
    private val playerTimerEvents by lazy { PlayerTimerEvents() }
    val remindersController by lazy { TvApiRemindersController(tvApiService) }
    /**
     * Receipts are verified over the shared httpClient with gson and provisionRepository, so the
     * first rental builds that whole chain.
     */
    val rentManager by lazy { RentManager(ReceiptVerifier(httpClient, gson, provisionRepository)) }
    val castStopMarkerEvent by lazy { CastStopMarkerEvent() }
    /**
     * Built from stateEvent and applicationScope, the same inputs processResumedEvent uses.
     */
    val appLifecycleOwner by lazy { AppLifecycleOwner(stateEvent, applicationScope) }
    /**
     * An anonymous object that implements StateStream and delegates every StateFlow member to
     * appLocale, so value and collect always reflect the current app locale.
     */
    val preferredLocale: StateStream<Locale> by lazy { object : StateStream<Locale>, StateFlow<Locale> by appLocale {} }

    /**
     * The details pages' trailer player, one for all of them.
     */
    val trailerPlayer by lazy {
        // Has its own PlayerCreator, BandwidthMeter and track selection controller, so trailer
        // playback does not share measurements or track choices with the main player.
        PlayerFactory.createPlayer(
            PlayerCreator(application, defaultRenderersFactory, loadControl, BandwidthMeter(application)), trackSelectionController()
        )
    }

    /**
     * The main player, with the expert-mode player beside it; each player has its own track selector.
     */
    val playerController: CastPlayer by lazy {
        // One meter goes to both the creator and PlayerController, so the main and expert players
        // share this bandwidth measurement.
        val bandwidthMeter = BandwidthMeter(application)
        val playerCreator = PlayerCreator(application, defaultRenderersFactory, loadControl, bandwidthMeter)
        // Built from the same creator but with its own track selection controller, then wrapped as
        // a small expert-mode PlayerData.
        val expertModePlayer = PlayerFactory.createPlayer(playerCreator, trackSelectionController())
        // trackSelectionController() is called again here, giving the main player a third
        // controller distinct from the trailer's and the expert player's.
        PlayerController(
            playerCreator, bandwidthMeter, stopMarkerController, bouquetController, applicationScope, cuePoints,
            playerTimerEvents, statsControllerProvider, analyticsTracker, playbackStatistics, sharedPrefs,
            connectivityManager, debugAdapter, trackSelectionController(),
            PlayerData(expertModePlayer, PlayerSize.SMALL, PlayerMode.EXPERT), favouriteRepository, accessibilityHelper,
            CdnCallbackManager(httpClient), RefreshDrmUseCase(tvApiService)
        )
    }

    /**
     * A plain function, not lazy: each call builds a new helper and selector. The shown code calls
     * it three times, once each for the trailer, expert and main players.
     */
    private fun trackSelectionController() =
        TrackSelectionController(TrackSelectionHelper(appLocale, sharedPrefs), AppTrackSelector(application))

    /**
     * The discovery carousel's player: one for every carousel, built on the main thread's looper
     * by the first carousel view.
     */
    private val carouselPlayer by lazy {
        // Has its own TrackController, AppBandwidthMeter and a fresh PlaybackStatistics, separate
        // from the shared one. Only inject(CarouselView) reads it.
        CarouselPlayer(
            application, TrackController(application), loadControl, PlaybackStatistics(), sharedPrefs, AppBandwidthMeter(application),
            accessibilityHelper
        )
    }
    /**
     * The one HTTP client: the token authenticator signs the TV API requests and renews the session
     * on a 401. It is reached through lambdas, as the session it renews is itself built on this client.
     */
    val httpClient by lazy {
        // OkHttp runs application interceptors in the order they are added, so logging sees the
        // request after the user agent step but before the token interceptor changes it. OkHttp
        // calls the authenticator on a 401; a null return ends the retry and passes the 401 to the
        // caller.
        OkHttpClient.Builder().addInterceptor(userAgentInterceptor).addInterceptor(loggingInterceptor)
            .addInterceptor { chain -> tokenAuthenticator.intercept(chain) }
            .authenticator { route, response -> tokenAuthenticator.authenticate(route, response) }
            .build()
    }
    /**
     * One provider is shared by the details adapter, discovery rows and NavAssetsView.
     */
    val seriesVodSubtitleProvider by lazy { SeriesVodSubtitleProvider() }
    /**
     * The token tag handler works through webRequest, and the initializer gets Dispatchers.IO
     * alongside applicationScope.
     */
    val firebaseInitializer by lazy {
        FirebaseInitializerFactory.newInstance(
            applicationScope, sharedPrefs, module.provideTokenTagHandler(webRequest, configSource), Dispatchers.IO
        )
    }

    /**
     * These take no arguments here; the lazy still makes one instance per component, shared by
     * every reader.
     */
    override val contentRepository by lazy { ContentRepository() }
    override val playerHelper by lazy { PlayerHelper() }
    override val paymentDialogs by lazy { PaymentDialogs() }
    override val channelsController by lazy { ChannelsController() }
    override val apiConfig by lazy { ApiConfig() }
    override val programsController by lazy { ProgramsController() }
    override val localStorage by lazy { LocalStorage() }
    override val activityLifecycleProvider by lazy { ActivityLifecycleProvider() }
    override val preferencesStore by lazy { PreferencesStore() }
    override val dialogHelper by lazy { DialogHelper() }
    override val assetRepository by lazy { AssetRepository() }
    override val translationProvider by lazy { TranslationProvider() }
    override val dialogFactory by lazy { DialogFactory() }
    override val assetCache by lazy { AssetCache() }
    override val profilesManager by lazy { ProfilesManager() }
    override val themeManager by lazy { ThemeManager() }
    override val discoveryRepository by lazy { DiscoveryRepository() }
    override val stateStore by lazy { StateStore() }
    override val apiClient by lazy { ApiClient() }
    override val playingQueueRepository by lazy { PlayingQueueRepository() }
    override val versionProvider by lazy { VersionProvider() }
    override val chromecastHelper by lazy { ChromecastHelper() }
    override val scrollHelper by lazy { ScrollHelper() }
    override val contentStore by lazy { ContentStore() }
    override val engine by lazy { ProgramEngine() }
    override val sessionManager by lazy { SessionManager() }
    override val eventTracker by lazy { EventTracker() }
    override val watchlistManager by lazy { WatchlistManager() }
    override val stateManager by lazy { StateManager() }
    override val paywallHelper by lazy { PaywallHelper() }
    override val resourceLoader by lazy { ResourceLoader() }

    /**
     * The operator's MSISDN service, on the flavour's own base URL.
     */
    val msisdnAuthApi: MsisdnAuthApi by lazy {
        // Requests pass through the shared httpClient, so they carry the same interceptors and
        // authenticator as the TV API. Retrofit's baseUrl throws if the URL's path does not end in
        // a slash, and that would surface on the first read.
        Retrofit.Builder().baseUrl(configSource.msisdnBaseUrl).client(httpClient)
            .addConverterFactory(GsonConverterFactory.create(gson)).build().create(MsisdnAuthApi::class.java)
    }

    /**
     * This block runs after every property initializer above it, so all eager fields are already
     * set.
     */
    init {
        // Dispatchers.Main dispatches rather than running inline, so observeAppState and the lazy
        // chain behind amplitudeSessionHandler start after the constructor returns.
        applicationScope.launch { amplitudeSessionHandler.observeAppState() }
    }

    /**
     * The module argument is ignored, and every call constructs a new CastDeviceComponent.
     */
    override fun castDeviceComponent(module: CastDeviceModule) = CastDeviceComponent()

    /**
     * Returns the same instance that the userPreferences property exposes.
     */
    override fun getUserPreferences(): UserPreferences = sharedPrefs

    /**
     * For Kotlin callers that read the preferences in property form.
     */
    @get:JvmName("userPreferences")
    val userPreferences: UserPreferences get() = sharedPrefs

    /**
     * Returns the same translator that the translationService property exposes.
     */
    override fun getTranslationService(): TranslationService = translator

    /**
     * For Kotlin callers that read the translator in property form.
     */
    @get:JvmName("translationService")
    val translationService: Translator get() = translator

    /**
     * ViewModelFactory is referenced without a call, so the same factory object comes back every
     * time.
     */
    override fun getViewModelFactory(): ViewModelProvider.Factory = ViewModelFactory

    /**
     * Asks dataProvider on each call; analyticsEvents() delegates here.
     */
    override fun getAmplitudeAnalytics(): AnalyticsEvents = dataProvider.getLocalAmplitudeAnalyticsHelper()

    override fun analyticsEvents(): AnalyticsEvents = getAmplitudeAnalytics()

    override fun analyticsTracker(): AnalyticsTracker = analyticsTracker

    override fun getApplication(): Application = application

    override fun injectActivity(activity: BaseActivity) {
        // The first matching branch wins, and each smart cast picks the matching overload. An
        // OfflinePlayerActivity gets playerController, downloadToGo and sharedPrefs. A
        // WebPageActivity falls to else, whose static type is BaseActivity, so it reaches the
        // no-op overload.
        when (activity) {
            is SplashActivity -> inject(activity)
            is HostScreen -> inject(activity)
            is PlayerActivity -> inject(activity)
            is OfflinePlayerActivity -> inject(activity)
            else -> inject(activity)
        }
    }

    /**
     * Overloads are chosen by static type, so this always calls inject(BaseFragment), which sets
     * nothing.
     */
    override fun injectFragment(fragment: BaseFragment) = inject(fragment)

    /**
     * The first injection builds translationsManager, and with it webRequest and httpClient.
     */
    override fun inject(activity: SplashActivity) {
        activity.permissionManager = permissionManager
        activity.translationsManager = translationsManager
    }

    /**
     * Each injection gets a new CastDialog, while sessionHandler, webRequest and componentIcon are
     * the shared instances.
     */
    override fun inject(activity: HostScreen) {
        HostInjector.injectSessionHandler(activity, sessionHandler)
        HostInjector.injectWebRequest(activity, webRequest)
        HostInjector.injectComponentIcon(activity, componentIcon)
        HostInjector.injectCastDialog(activity, CastDialog())
        activity.permissionManager = permissionManager
    }

    /**
     * The view model factory is called anew on every injection, while playerController,
     * translator, mirrorHandler and debugAdapter stay the component's single instances.
     */
    private fun inject(activity: PlayerActivity) {
        PlayerActivityInjector.setPlayerViewModel(
            activity,
            PlayerViewModelFactory.newInstance(
                PlayerTransaction(tvApiService, mediaParametersFactory), connectivityManager, BookmarkManager(), assetDataCollector,
                parentalGuard, cacheManager, assetTransaction, LogOutUseCase(), FingerprintController(), configSource,
                favouriteRepository, permissionManager, mediaUrlStateFlow, mediaParametersFactory, discoveryDataMapper,
                HeartbeatTokenUseCase(), debugAdapter, networkReceiver, provisionRepository, pipCloseEvent, entitlementsController,
                appLocale, castDevicesRepository, stateEvent, processResumed, sharedPrefs
            )
        )
        PlayerActivityInjector.setPlayerController(activity, playerController)
        PlayerActivityInjector.setTranslator(activity, translator)
        // RestartEpgUpdater, CastDialog, BlackoutsManager and ChangeEpgForChannelWatcher are
        // constructed anew for each injected activity.
        PlayerActivityInjector.setRestartEpgUpdater(activity, RestartEpgUpdater())
        PlayerActivityInjector.setCastDialog(activity, CastDialog())
        PlayerActivityInjector.setMirrorHandler(activity, mirrorHandler)
        // The audio manager is looked up on each injection, unlike connectivityManager, which is
        // cached.
        PlayerActivityInjector.setAudioManager(activity, application.getSystemService(Context.AUDIO_SERVICE) as AudioManager)
        PlayerActivityInjector.setBlackoutsManager(activity, BlackoutsManager())
        PlayerActivityInjector.setLogOutEvent(activity, sessionState)
        PlayerActivityInjector.setChangeEpgForChannelWatcher(activity, ChangeEpgForChannelWatcher())
        PlayerActivityInjector.setDebugAdapter(activity, debugAdapter)
        PlayerActivityInjector.setSharedPrefs(activity, sharedPrefs)
    }

    /**
     * Every toolbar receives the same componentIcon binder that HostScreen gets.
     */
    override fun inject(view: TopComponentToolbar) {
        ToolbarInjector.injectTranslator(view, translator)
        ToolbarInjector.injectFlavorConstants(view, configSource)
        ToolbarInjector.injectIcon(view, componentIcon)
    }

    override fun inject(fragment: BasePageFragment) {
        TvApiInjector.injectTranslator(fragment, translator)
        TvApiInjector.injectFlavorConstants(fragment, configSource)
        TvApiInjector.injectSharedPrefs(fragment, sharedPrefs)
    }

    /**
     * The adapter receives appLocale as its preferred locale and the same
     * seriesVodSubtitleProvider as discovery rows.
     */
    override fun inject(adapter: DetailsAdapter) {
        DetailsMembersInjector.injectTranslator(adapter, translator)
        DetailsMembersInjector.injectPermissionManager(adapter, permissionManager)
        DetailsMembersInjector.injectSeriesVodSubtitle(adapter, seriesVodSubtitleProvider)
        DetailsMembersInjector.injectPreferredLocale(adapter, appLocale)
        DetailsMembersInjector.injectFlavorConstants(adapter, configSource)
        DetailsMembersInjector.injectSharedPrefs(adapter, sharedPrefs)
        DetailsMembersInjector.injectAssetDataCollector(adapter, assetDataCollector)
    }

    /**
     * The first carousel view injected builds carouselPlayer; later views receive the same player.
     */
    override fun inject(view: CarouselView) {
        view.translator = translator
        view.assetDataCollector = assetDataCollector
        view.carouselRepository = carouselPlayer
    }

    /**
     * Each injection gets a new BuildInfoProvider.
     */
    override fun inject(fragment: DeveloperDetailsFragment) {
        fragment.buildInfoProvider = BuildInfoProvider()
    }

    /**
     * The environment dialog uses the shared assetTransaction, so it works on the same data layer
     * as the screens.
     */
    override fun inject(dialog: EnvironmentDialog) {
        dialog.transaction = assetTransaction
        dialog.translator = translator
    }

    override fun inject(fragment: MemberEditFragment) {
        FlavorTranslatorInjector.injectTranslator(fragment, translator)
        FlavorTranslatorInjector.injectFlavorConstants(fragment, configSource)
    }

    /**
     * The sheet receives the pair flow that downloadTracker writes, so it shows the tracker's
     * latest pair.
     */
    override fun inject(bottomSheet: DownloadBottomSheet) {
        bottomSheet.translator = translator
        bottomSheet.downloadStateEvent = downloadPairStateFlow
        bottomSheet.networkReceiver = networkReceiver
    }

    /**
     * The service shares downloadManager with downloadTracker and downloadNotifier with the use
     * cases.
     */
    override fun inject(service: NorvatorDownloadService) {
        service.downloadManagerInstance = downloadToGo.downloadManager
        service.notifier = downloadNotifier
    }

    override fun inject(view: DownloadQualityView) {
        view.translator = translator
        view.sharedPrefs = sharedPrefs
    }

    override fun inject(viewHolder: AssetViewHolder) {
        viewHolder.translationService = translator
    }

    override fun inject(view: DiscoveryRowView) {
        DiscoveryRowViewMembersInjector.setPreferredLocale(view, appLocale)
        DiscoveryRowViewMembersInjector.setSeriesVodSubtitle(view, seriesVodSubtitleProvider)
        DiscoveryRowViewMembersInjector.setTranslator(view, translator)
    }

    override fun inject(fragment: DownloadQualityFragment) {
        DownloadQualityInjector.injectTranslator(fragment, translator)
    }

    override fun inject(fragment: RegionSelectorFragment) {
        fragment.translator = translator
        fragment.sharedPrefs = sharedPrefs
    }

    /**
     * The consent screen's flavour constants are the shared configSource.
     */
    override fun inject(fragment: ConsentFragment) {
        fragment.translator = translator
        fragment.flavorConstantsKt = configSource
    }

    override fun inject(view: NavAssetsView) {
        view.translator = translator
        view.seriesVodSubtitleProvider = seriesVodSubtitleProvider
    }

    /**
     * Each ShortsView gets a repository built on its own BandwidthMeter and TrackController.
     */
    override fun inject(shortsView: ShortsView) {
        ShortsViewInjector.injectApplicationContext(shortsView, application)
        ShortsViewInjector.injectSharedPrefs(shortsView, sharedPrefs)
        ShortsViewInjector.injectTranslator(shortsView, translator)
        ShortsViewInjector.injectShortsRepository(
            shortsView,
            ShortsRepositoryFactory.newInstance(
                assetTransaction, mediaParametersFactory, application, BandwidthMeter(application), TrackController(application)
            )
        )
    }

    /**
     * The receiver uses the same intent map as sessionHandler and the messaging service.
     */
    override fun inject(broadcastReceiver: NotificationReceiver) {
        broadcastReceiver.broadcastIntentMap = broadcastIntentMap
    }

    /**
     * The messaging service reuses emarsysHelper and firebaseInitializer; injecting it first
     * builds those chains.
     */
    override fun inject(service: MyFirebaseMessagingService) {
        FirebaseMessagingInjector.injectEmarsysHelper(service, emarsysHelper)
        FirebaseMessagingInjector.injectSharedPreferenceHelper(service, sharedPrefs)
        FirebaseMessagingInjector.injectBroadcastIntentMap(service, broadcastIntentMap)
        FirebaseMessagingInjector.injectFirebaseInitializer(service, firebaseInitializer)
    }

    // The classes below have no fields to inject.
    override fun inject(emarsysManager: EmarsysManager) = Unit
    /**
     * This is the overload that injectActivity's else branch reaches.
     */
    override fun inject(activity: BaseActivity) = Unit
    /**
     * injectFragment always lands here.
     */
    override fun inject(fragment: BaseFragment) = Unit
    override fun inject(view: SlotMachineGuideProgramsItemView) = Unit
    override fun inject(activity: WebPageActivity) = Unit
    override fun inject(activity: ForceUpdateActivity) = Unit
    override fun inject(fragment: SettingsFragment) = Unit
    override fun inject(view: CastView) = Unit
    override fun inject(view: BingeWatchingView) = Unit
    override fun inject(dialog: PinDialog) = Unit
    override fun inject(fragment: PlaybackFragment) = Unit
    override fun inject(view: HomeView) = Unit
    override fun inject(activity: ScannerInformationActivity) = Unit
    override fun inject(view: BadgeView) = Unit
    override fun inject(view: TenSecSeekView) = Unit
    override fun inject(controller: CastController) = Unit
    override fun inject(provider: ExoPlayerProvider) = Unit
    override fun inject(view: PlayerControlsView) = Unit
    override fun inject(view: SearchResultsView) = Unit
    override fun inject(fragment: TvApiFragment) = Unit
    override fun inject(view: GuideView) = Unit
    override fun inject(activity: NoConnectionActivity) = Unit
    override fun inject(view: TvComonsView) = Unit
    override fun inject(view: AssetTileView) = Unit
    override fun inject(activity: PhantomPlayerActivity) = Unit
    override fun inject(fragment: OnboardingFragment) = Unit
    override fun inject(fragment: PageFragment) = Unit
    override fun inject(fragment: RecordingsFragment) = Unit
    override fun inject(fragment: ListPageFragment) = Unit
    override fun inject(view: PlayerToolbarView) = Unit
    /**
     * Shares playerController with PlayerActivity, so online and offline playback go through one
     * controller.
     */
    override fun inject(activity: OfflinePlayerActivity) {
        activity.playerController = playerController
        activity.downloadToGo = downloadToGo
        activity.sharedPrefs = sharedPrefs
    }
    override fun inject(fragment: GridPageFragment) = Unit
    override fun inject(fragment: PinFragment) = Unit
    override fun inject(fragment: MembersFragment) = Unit
    override fun inject(view: EpgRowView) = Unit
    override fun inject(view: FilterView) = Unit
    override fun inject(activity: AccountActivity) = Unit
    override fun inject(fragment: MemberDetailsFragment) = Unit
    override fun inject(view: SuggestionsView) = Unit
    override fun inject(fragment: MembersListFragment) = Unit
    override fun inject(dialog: ProfileDialog) = Unit
    override fun inject(view: AudioTextTrackSelectionView) = Unit
    override fun inject(fragment: ProfilesFragment) = Unit
    override fun inject(fragment: MenuFragment) = Unit
    override fun inject(fragment: PurchaseFragment) = Unit
    override fun inject(view: LiveControlsView) = Unit
    override fun inject(modalCastView: ModalCastView) = Unit
    override fun inject(fragment: TvGuideFragment) = Unit
    override fun inject(toolbarActivity: ToolbarActivity) = Unit
    override fun inject(fragment: LibraryFragment) = Unit
    override fun inject(view: DiscoveryHeaderView) = Unit
}
