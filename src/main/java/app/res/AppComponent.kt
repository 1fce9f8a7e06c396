/*
 * Declares the object graph the rest of the app reads from, as one interface with two kinds of
 * member. Read-only properties and no-argument functions hand out shared objects such as the API
 * client, repositories, player building blocks, analytics and session state. The inject overloads
 * each take one receiving activity, fragment, view, service, dialog or adapter.
 * castDeviceComponent is the one member that takes a module and returns another component. The
 * interface holds no state or call order of its own, so all behaviour comes from the class that
 * implements it.
 */
package app.res

import accessibility.PlayerAccessibilityHelper
import account.AccountActivity
import adapters.AssetViewHolder
import app.analytics.AnalyticsTracker
import app.dialogs.AssetDataCollector
import android.app.Application
import android.net.ConnectivityManager
import androidx.media3.common.AudioAttributes
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.LoadControl
import androidx.media3.exoplayer.analytics.AnalyticsCollector
import api.ApiClient
import api.ApiConfig
import app.api.TvApiService
import app.dialogs.DialogFactory
import app.dialogs.DialogHelper
import app.dialogs.PaymentDialogs
import app.dialogs.PaywallHelper
import app.norvator.tv.norvator.cast.CastController
import app.norvator.tv.norvator.cast.CastView
import app.norvator.tv.norvator.fcm.MyFirebaseMessagingService
import app.norvator.tv.norvator.login.ForceUpdateActivity
import app.norvator.tv.norvator.login.qr.ScannerInformationActivity
import app.norvator.tv.norvator.login.splash.SplashActivity
import app.norvator.tv.norvator.model.account.UserDataProvider
import app.norvator.tv.norvator.model.common.AppName
import app.norvator.tv.norvator.model.player.MediaParametersFactory
import app.norvator.tv.norvator.model.tvapi.AssetCuePoints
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
import app.norvator.tv.norvator.tvapi.TopComponentToolbar
import app.norvator.tv.norvator.tvapi.TvApiFragment
import app.norvator.tv.norvator.tvapi.details.DetailsAdapter
import app.norvator.tv.norvator.tvapi.details.view.DownloadQualityView
import app.norvator.tv.norvator.tvapi.discovery.DiscoveryHeaderView
import app.norvator.tv.norvator.tvapi.discovery.DiscoveryRowView
import app.norvator.tv.norvator.tvapi.members.MemberDetailsFragment
import app.norvator.tv.norvator.tvapi.members.MembersFragment
import app.norvator.tv.norvator.tvapi.members.MembersListFragment
import app.norvator.tv.norvator.tvapi.tv.comons.TvComonsView
import app.norvator.tv.norvator.tvguide.slotMachineGuide.programsItem.SlotMachineGuideProgramsItemView
import app.norvator.tv.norvator.webpage.WebPageActivity
import assets.AssetCache
import assets.AssetRepository
import assets.AssetTileView
import app.data.AssetTransaction
import app.base.BaseActivity
import app.base.BaseFragment
import app.player.state.StopMarkerController
import app.carousel.player.CarouselView
import controllers.BouquetController
import channels.ChannelsController
import chromecast.ChromecastHelper
import app.config.ConfigSource
import content.ContentStore
import app.norvator.tv.norvator.model.tvapi_login.DeviceInfo
import devices.CastDeviceComponent
import app.cast.device.CastDeviceController
import devices.CastDeviceModule
import app.cast.CastDevicesRepository
import app.mapping.DiscoveryDataMapper
import discovery.DiscoveryRepository
import app.data.CacheManager
import app.zenvoto.EmarsysHelper
import app.zenvoto.EmarsysManager
import engine.ProgramEngine
import app.entitlements.EntitlementsController
import epg.EpgRowView
import app.favourites.FavouriteRepository
import favourites.WatchlistManager
import filters.FilterView
import guide.GuideView
import home.HomeView
import kotlinx.coroutines.CoroutineScope
import library.LibraryFragment
import lifecycle.ActivityLifecycleProvider
import live.LiveControlsView
import menu.MenuFragment
import mirror.MirrorHandler
import modal.ModalCastView
import app.http.TokenAuthenticator
import app.http.UserAgentInterceptor
import onboarding.OnboardingFragment
import pages.GridPageFragment
import pages.ListPageFragment
import pages.PageFragment
import pin.PinDialog
import pin.PinFragment
import playback.PlaybackFragment
import player.PlayerHelper
import prefs.PreferencesStore
import profiles.ProfileDialog
import profiles.ProfilesFragment
import profiles.ProfilesManager
import programs.ProgramsController
import app.provision.ProvisionProvider
import purchase.PurchaseFragment
import queue.PlayingQueueRepository
import recordings.RecordingsFragment
import repository.ContentRepository
import resources.ResourceLoader
import scroll.ScrollHelper
import search.SearchResultsView
import session.SessionManager
import settings.SettingsFragment
import app.di.members.AppStateEvent
import app.di.members.SessionState
import state.StateManager
import state.StateStore
import stats.StatsControllerProvider
import theme.ThemeManager
import toolbar.ToolbarActivity
import tracking.EventTracker
import translations.TranslationProvider
import tv.norvator.download_to_go.exoplayer.NorvatorDownloadService
import tv.norvator.shorts.ShortsView
import tvguide.TvGuideFragment
import version.VersionProvider
import app.network.WebRequest
import widgets.BadgeView
import androidx.lifecycle.ViewModelProvider
import app.analytics.AnalyticsEvents
import app.consent.ConsentFragment
import app.core.TranslationService
import app.debug.settings.DeveloperDetailsFragment
import app.debug.settings.EnvironmentDialog
import app.di.members.HostScreen
import app.di.members.SessionHandler
import app.download.DownloadQualityFragment
import app.download.osd.DownloadBottomSheet
import app.norvator.tv.norvator.tvapi.BasePageFragment
import app.norvator.tv.norvator.tvapi.members.MemberEditFragment
import app.settings.store.UserPreferences
import region.selector.RegionSelectorFragment
import talnetia.NavAssetsView

/**
 * This is media3's opt-in marker for unstable API. Putting it on the whole interface lets it
 * expose unstable media3 types such as DefaultRenderersFactory, LoadControl and
 * AnalyticsCollector, and places code that uses the interface under the same opt-in requirement.
 */
@UnstableApi
interface AppComponent {

    val contentRepository: ContentRepository

    val playerHelper: PlayerHelper

    val tvApiService: TvApiService

    /**
     * Kotlin picks an inject overload by the compile-time type of its argument, not the runtime
     * class. A receiver is served by the most specific overload its declared type fits, and a call
     * with no fitting overload does not compile.
     */
    fun inject(fragment: SettingsFragment)

    fun inject(view: CastView)

    fun inject(view: BingeWatchingView)

    val mirrorHandler: MirrorHandler

    fun inject(dialog: PinDialog)

    fun inject(fragment: PlaybackFragment)

    fun inject(view: HomeView)

    fun inject(activity: ScannerInformationActivity)

    fun inject(view: BadgeView)

    val configSource: ConfigSource

    val paymentDialogs: PaymentDialogs

    fun inject(view: TenSecSeekView)

    fun inject(controller: CastController)

    val statsControllerProvider: StatsControllerProvider

    fun inject(provider: ExoPlayerProvider)

    val entitlementsController: EntitlementsController

    fun inject(view: PlayerControlsView)

    fun inject(view: SearchResultsView)

    /**
     * A call made through a BaseFragment reference lands here even when the object's class has its
     * own overload in this interface. injectFragment is the member that chooses by runtime class.
     */
    fun inject(fragment: BaseFragment)

    fun inject(view: TopComponentToolbar)

    val userAgentInterceptor: UserAgentInterceptor

    /**
     * coroutineScope further down is documented as this same scope, so either name reaches it.
     */
    val applicationScope: CoroutineScope

    val mediaParametersFactory: MediaParametersFactory

    fun inject(viewHolder: AssetViewHolder)

    val channelsController: ChannelsController

    val cacheManager: CacheManager

    /**
     * Kotlin compiles this property to a getAnalyticsTracker() getter, so it can coexist with the
     * analyticsTracker() function at the end. Both return AnalyticsTracker, but the interface
     * alone does not say they return the same instance.
     */
    val analyticsTracker: AnalyticsTracker

    fun inject(fragment: TvApiFragment)

    fun inject(view: SlotMachineGuideProgramsItemView)

    fun inject(view: GuideView)

    fun inject(activity: NoConnectionActivity)

    fun inject(emarsysManager: EmarsysManager)

    fun inject(view: TvComonsView)

    fun inject(view: AssetTileView)

    fun inject(activity: PhantomPlayerActivity)

    val apiConfig: ApiConfig

    val provisionProvider: ProvisionProvider

    fun inject(fragment: OnboardingFragment)

    val assetDataCollector: AssetDataCollector

    val appName: AppName

    val programsController: ProgramsController

    fun inject(view: CarouselView)

    /**
     * defaultRenderersFactory, loadControl, audioAttributes and analyticsCollector are the media3
     * types an ExoPlayer.Builder accepts for renderers, buffering policy, audio attributes and
     * analytics listeners.
     */
    val defaultRenderersFactory: DefaultRenderersFactory

    fun inject(fragment: PageFragment)

    fun inject(fragment: RecordingsFragment)

    /**
     * LocalStorage has no import, so by Kotlin's name resolution it is a type in this same
     * package, app.res.
     */
    val localStorage: LocalStorage

    fun inject(fragment: ListPageFragment)

    val activityLifecycleProvider: ActivityLifecycleProvider

    val assetTransaction: AssetTransaction

    val preferencesStore: PreferencesStore

    fun inject(service: NorvatorDownloadService)

    val dialogHelper: DialogHelper

    fun inject(view: DiscoveryRowView)

    val assetRepository: AssetRepository

    val translationProvider: TranslationProvider

    fun inject(activity: ForceUpdateActivity)

    val dialogFactory: DialogFactory

    val assetCache: AssetCache

    val cuePoints: AssetCuePoints

    fun inject(view: PlayerToolbarView)

    /**
     * This is the only member that returns another component, built for the CastDeviceModule the
     * caller passes in. Whether repeated calls share state is left to the implementation.
     */
    fun castDeviceComponent(module: CastDeviceModule): CastDeviceComponent

    val sessionState: SessionState

    val profilesManager: ProfilesManager

    val loadControl: LoadControl

    fun inject(activity: WebPageActivity)

    val accessibilityHelper: PlayerAccessibilityHelper

    /**
     * This property compiles to a getApp() getter, distinct from getApplication() at the end. Both
     * are typed Application.
     */
    val app: Application

    val themeManager: ThemeManager

    val audioAttributes: AudioAttributes

    fun inject(shortsView: ShortsView)

    fun inject(activity: OfflinePlayerActivity)

    val discoveryRepository: DiscoveryRepository

    val stateEvent: AppStateEvent

    val stateStore: StateStore

    val apiClient: ApiClient

    val castDevicesRepository: CastDevicesRepository

    fun inject(fragment: GridPageFragment)

    fun inject(fragment: PinFragment)

    val favouriteRepository: FavouriteRepository

    val playingQueueRepository: PlayingQueueRepository

    fun inject(view: DownloadQualityView)

    val connectivityManager: ConnectivityManager

    fun inject(fragment: MembersFragment)

    fun inject(view: EpgRowView)

    fun inject(view: FilterView)

    val deviceInfo: DeviceInfo

    fun inject(activity: AccountActivity)

    fun inject(fragment: MemberDetailsFragment)

    fun inject(view: SuggestionsView)

    val versionProvider: VersionProvider

    /**
     * As with the BaseFragment overload, a BaseActivity-typed reference reaches this overload
     * whatever its runtime class. injectActivity is the runtime-class path.
     */
    fun inject(activity: BaseActivity)

    val stopMarkerController: StopMarkerController

    val chromecastHelper: ChromecastHelper

    fun inject(fragment: MembersListFragment)

    val tokenAuthenticator: TokenAuthenticator

    val scrollHelper: ScrollHelper

    fun inject(dialog: ProfileDialog)

    val contentStore: ContentStore

    fun inject(service: MyFirebaseMessagingService)

    fun inject(view: AudioTextTrackSelectionView)

    val engine: ProgramEngine

    val bouquetController: BouquetController

    val sessionManager: SessionManager

    fun inject(fragment: ProfilesFragment)

    val analyticsCollector: AnalyticsCollector

    val discoveryDataMapper: DiscoveryDataMapper

    fun inject(fragment: MenuFragment)

    fun inject(fragment: PurchaseFragment)

    fun inject(view: LiveControlsView)

    fun inject(modalCastView: ModalCastView)

    val castDeviceController: CastDeviceController

    fun inject(fragment: TvGuideFragment)

    val emarsysHelper: EmarsysHelper

    val eventTracker: EventTracker

    val userDataProvider: UserDataProvider

    val watchlistManager: WatchlistManager

    fun inject(toolbarActivity: ToolbarActivity)

    fun inject(fragment: LibraryFragment)

    val stateManager: StateManager

    fun inject(activity: SplashActivity)

    val paywallHelper: PaywallHelper

    val webRequest: WebRequest

    val resourceLoader: ResourceLoader

    fun inject(broadcastReceiver: NotificationReceiver)

    fun inject(view: DiscoveryHeaderView)

    fun inject(adapter: DetailsAdapter)

    fun inject(fragment: DeveloperDetailsFragment)

    fun inject(dialog: EnvironmentDialog)

    fun inject(fragment: MemberEditFragment)

    fun inject(bottomSheet: DownloadBottomSheet)

    fun inject(fragment: DownloadQualityFragment)

    fun inject(fragment: RegionSelectorFragment)

    fun inject(fragment: ConsentFragment)

    fun inject(view: NavAssetsView)

    fun inject(fragment: BasePageFragment)

    fun inject(activity: HostScreen)

    /**
     * Injects by the activity's runtime class, for BaseActivity.onCreate.
     */
    fun injectActivity(activity: BaseActivity)

    /**
     * Injects by the fragment's runtime class, for BaseFragment.onCreate.
     */
    fun injectFragment(fragment: BaseFragment)

    val sessionHandler: SessionHandler

    /**
     * The same scope as applicationScope.
     */
    val coroutineScope: CoroutineScope

    /**
     * getUserPreferences, getTranslationService and getViewModelFactory are functions rather than
     * properties, so Kotlin callers must call them with parentheses. Property syntax applies only
     * to Java-style getters.
     */
    fun getUserPreferences(): UserPreferences

    fun getTranslationService(): TranslationService

    /**
     * This is the factory type a ViewModelProvider uses to construct ViewModels, including ones
     * whose constructors take arguments.
     */
    fun getViewModelFactory(): ViewModelProvider.Factory

    /**
     * The Amplitude events, or their no-op stand-in while event sending is off.
     */
    fun getAmplitudeAnalytics(): AnalyticsEvents

    /**
     * This returns the same type as getAmplitudeAnalytics, and nothing in the interface ties the
     * two results together.
     */
    fun analyticsEvents(): AnalyticsEvents

    fun analyticsTracker(): AnalyticsTracker

    fun getApplication(): Application
}
