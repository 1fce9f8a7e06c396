/*
 * Acts as the javax.inject.Provider for the details screen's view model. Data moves one way:
 * create hands the providers to the private constructor, which only copies them into final fields.
 * get() reads each field, calls get() on it, and passes the results to newInstance, which calls
 * the DetailsViewModel constructor. Field names, create's parameter names and newInstance's value
 * names differ in places, so argument position is the only reliable link between a field and the
 * view model parameter it fills. Every field is final and set once, so nothing in the factory
 * changes after create.
 */
package app.injection;

import app.config.ConfigSource;
import app.core.PermissionManager;
import app.core.TranslationService;
import app.dialogs.AssetDataCollector;
import app.dialogs.PipCloseEvent;
import app.zenvoto.EmarsysHelper;
import app.favourites.FavouriteRepository;
import app.vallenor.ParentalGuard;
import app.settings.store.BroadcastIntentMap;
import app.settings.store.UserPreferences;
import app.norvator.tv.norvator.model.player.MediaParametersFactory;
import app.norvator.tv.norvator.model.tvapi.DeletableType;
import app.norvator.tv.norvator.tvapi.details.DetailsViewModel;
import app.download.core.DownloadPairStateFlow;
import app.download.core.DownloadStateSharedFlow;
import app.download.core.ProgressMapStateFlow;

import app.members.RemovedMemberUseCase;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.MutableSharedFlow;
import app.network.NetworkReceiver;

import javax.inject.Provider;
import app.provision.ProvisionRepository;

import app.npvr.NpvrManager;

import app.mapping.AssetLabelsProvider;
import app.mapping.DiscoveryDataMapper;

import app.rent.RentManager;

import app.entitlements.EntitlementsController;
import controllers.MarkersController;
import controllers.RemindersController;

import app.playerstats.PlayerStatsRepository;

import androidx.core.app.NotificationManagerCompat;
import androidx.lifecycle.LifecycleOwner;
import androidx.media3.exoplayer.ExoPlayer;

import android.net.ConnectivityManager;

import app.data.AssetTransaction;

import app.rows.RowsManager;

import app.cast.CastDevicesRepository;

import app.bookmarks.BookmarkManager;

import kotlin.Unit;

import app.castevents.CastStopMarkerEvent;

import accessibility.PlayerAccessibilityHelper;

import app.download.usecase.DownloadStreamUseCase;
import app.download.usecase.FetchDownloadsUseCase;
import app.download.usecase.PauseDownloadUseCase;
import app.download.usecase.RemoveDownloadUseCase;
import app.download.usecase.RenewLicenseUseCase;
import app.download.usecase.ResumeDownloadUseCase;

import app.bandwidth.BandwidthMeter;

import app.playback.PlaybackStatistics;

/**
 * Builds a DetailsViewModel from 49 injected sources. The constructor, create, newInstance and get
 * all use one parameter order, and that order must match the DetailsViewModel constructor. The
 * order in which the fields are declared plays no part.
 */
public final class DetailsViewModelFactory implements Provider<DetailsViewModel> {
    /**
     * Fields are listed by name, not by argument position. Adding a dependency means adding a
     * field, a parameter at the same position in the constructor, create and newInstance, and a
     * matching get() call in get().
     */
    private final Provider<DiscoveryDataMapper> dataMapperProvider;
    /**
     * Holds the downloadStateEventProvider parameter, passed 32nd. The underscore appears only on
     * the field, so a search by the parameter name misses it.
     */
    private final Provider<DownloadPairStateFlow> _downloadStateEventProvider;
    /**
     * Holds the 33rd argument, the download progress map flow. get() resolves it right after the
     * underscored download state field, and it reaches the view model as progressMapStateFlow.
     */
    private final Provider<ProgressMapStateFlow> downloadProgressEventProvider;
    /**
     * Holds the downloadNotificationEventProvider parameter, passed 34th, right after
     * downloadProgressEventProvider.
     */
    private final Provider<DownloadStateSharedFlow> _downloadNotificationEventProvider;
    /**
     * Holds the 24th argument. The use case it yields checks the network first, then fetches the
     * server's URL and adds a new download under the user-specific id.
     */
    private final Provider<DownloadStreamUseCase> downloadStreamUseCaseProvider;
    /**
     * Holds the 49th and last argument, so its get() is the last one resolved. newInstance names
     * the value accessibilityHelper.
     */
    private final Provider<PlayerAccessibilityHelper> accessibilityHelperProvider;
    /**
     * Holds the 30th argument, an androidx LifecycleOwner, which reaches the view model as
     * lifecycleOwner.
     */
    private final Provider<LifecycleOwner> appLifecycleOwnerProvider;
    /**
     * Holds the 18th argument, which sits between reloadEventProvider and playerProvider in every
     * parameter list.
     */
    private final Provider<AssetDataCollector> assetDataCollectorProvider;
    /**
     * Holds the 48th argument. This field and newInstance's parameter share the name
     * assetLabelsProvider, but the field is the Provider wrapper, while the parameter is the
     * resolved AssetLabelsProvider.
     */
    private final Provider<AssetLabelsProvider> assetLabelsProvider;
    /**
     * Holds the 21st argument, passed right after the ConnectivityManager.
     */
    private final Provider<BandwidthMeter> bandwidthMeterProvider;
    /**
     * Holds the 12th argument, the BookmarkManager, passed right after the CastDevicesRepository.
     */
    private final Provider<BookmarkManager> bookmarkManagerProvider;
    /**
     * Holds the 40th argument, passed just before buttonModelManagerProvider, which is the 41st.
     */
    private final Provider<BroadcastIntentMap> broadcastIntentMapProvider;
    /**
     * This factory never constructs a ButtonModelManager itself; it only calls get() on this field
     * and passes the result on 41st.
     */
    private final Provider<ButtonModelManager> buttonModelManagerProvider;
    /**
     * Holds the 11th argument, the first one after the two String collection sources.
     */
    private final Provider<CastDevicesRepository> castDevicesRepositoryProvider;
    /**
     * Holds the 36th argument, passed between the ConfigSource and the deletable event flow.
     */
    private final Provider<CastStopMarkerEvent> castStopMarkerEventProvider;
    /**
     * Several field names differ from their types. flavorConstants is a ConfigSource,
     * parentalPinChecker a ParentalGuard, favouritesManager a FavouriteRepository, transaction an
     * AssetTransaction and player an ExoPlayer. Search by type when tracing one of these.
     */
    private final Provider<ConfigSource> flavorConstantsProvider;
    /**
     * Holds the 20th argument, an android.net ConnectivityManager, which is resolved again on each
     * get() like every other source.
     */
    private final Provider<ConnectivityManager> connectivityManagerProvider;
    /**
     * Holds the 7th argument, passed between rentManagerProvider and transactionProvider.
     */
    private final Provider<EmarsysHelper> emarsysHelperProvider;
    /**
     * This is one of two String sources, and only position tells them apart: relatedCollection is
     * passed 9th and episodeCollection 10th. Swapping them still compiles and silently exchanges
     * the two collections in the view model.
     */
    private final Provider<String> episodeCollectionProvider;
    /**
     * Same hazard as the String pair. episodeRowsManager goes 15th and relatedRowsManager 16th,
     * and both are typed RowsManager, so a swap compiles.
     */
    private final Provider<RowsManager> episodeRowsManagerProvider;
    /**
     * Holds the 47th argument. The controller it yields caches the entitlements and loads them on
     * the first collection, or on getEntitlements while none are cached.
     */
    private final Provider<EntitlementsController> entitlementsControllerProvider;
    /**
     * Holds the 45th argument, which reaches the view model as favouriteRepository.
     */
    private final Provider<FavouriteRepository> favouritesManagerProvider;
    /**
     * Holds the 29th argument. Its use case emits only downloads whose id is the asset id with the
     * user's id appended.
     */
    private final Provider<FetchDownloadsUseCase> fetchDownloadsUseCaseProvider;
    /**
     * get() passes the MutableSharedFlow wrapper on as is and never unwraps it.
     */
    private final Provider<MutableSharedFlow<DeletableType>> deletableEventProvider;
    /**
     * Holds the 14th argument, the last one before the RowsManager pair.
     */
    private final Provider<MarkersController> markersControllerProvider;
    /**
     * Holds the 31st argument, passed just before the underscored download state field.
     */
    private final Provider<MediaParametersFactory> mediaParametersFactoryProvider;
    /**
     * Holds the 42nd argument, passed right after the ButtonModelManager.
     */
    private final Provider<NetworkReceiver> networkReceiverProvider;
    /**
     * Holds the 5th argument, an androidx NotificationManagerCompat, which newInstance names
     * notificationManagerCompat.
     */
    private final Provider<NotificationManagerCompat> notificationManagerProvider;
    /**
     * Holds the 39th argument, passed between playerStatsRepositoryProvider and
     * broadcastIntentMapProvider.
     */
    private final Provider<NpvrManager> npvrManagerProvider;
    /**
     * Holds the 22nd argument, which newInstance receives as parentalGuard.
     */
    private final Provider<ParentalGuard> parentalPinCheckerProvider;
    /**
     * Holds the 25th argument. Its use case stops a download with stop reason 1 and keeps the
     * downloaded data.
     */
    private final Provider<PauseDownloadUseCase> pauseDownloadUseCaseProvider;
    /**
     * Holds the 3rd argument, passed right after the TranslationService.
     */
    private final Provider<PermissionManager> permissionManagerProvider;
    /**
     * Holds the 44th argument, passed between the PlaybackStatistics and the FavouriteRepository.
     */
    private final Provider<PipCloseEvent> pipCloseEventProvider;
    /**
     * Holds the 43rd argument, passed right after the NetworkReceiver.
     */
    private final Provider<PlaybackStatistics> playbackStatisticsProvider;
    /**
     * Holds the 19th argument, a media3 ExoPlayer, which newInstance names exoPlayer.
     */
    private final Provider<ExoPlayer> playerProvider;
    /**
     * Holds the 38th argument, passed right after the deletable event flow.
     */
    private final Provider<PlayerStatsRepository> playerStatsRepositoryProvider;
    /**
     * Holds the 46th argument, passed between the FavouriteRepository and the
     * EntitlementsController.
     */
    private final Provider<ProvisionRepository> provisionRepositoryProvider;
    /**
     * Holds the 13th argument, passed between the BookmarkManager and the MarkersController.
     */
    private final Provider<RemindersController> remindersControllerProvider;
    /**
     * Holds the 26th argument. Its use case sends a remove command for a download's id to the
     * download service.
     */
    private final Provider<RemoveDownloadUseCase> removeDownloadUseCaseProvider;
    /**
     * Holds the 1st argument, so its get() is the first one resolved when a view model is built.
     */
    private final Provider<RemovedMemberUseCase> removedMemberUseCaseProvider;
    /**
     * Holds the 28th argument. Its use case fetches the URL again and re-adds the download under
     * its existing id, so media3 merges in the new licence expiry.
     */
    private final Provider<RenewLicenseUseCase> renewLicenseUseCaseProvider;
    /**
     * Holds the 6th argument, the RentManager, passed right after the notification manager.
     */
    private final Provider<RentManager> rentManagerProvider;
    /**
     * Holds the 27th argument. Its use case re-adds a failed download's request and otherwise
     * clears the download's stop reason.
     */
    private final Provider<ResumeDownloadUseCase> resumeDownloadUseCaseProvider;
    /**
     * Like deletableEventProvider, this yields an Flow wrapper that reaches DetailsViewModel
     * unchanged.
     */
    private final Provider<Flow<Unit>> reloadEventProvider;
    /**
     * This is paired with episodeCollectionProvider; see the note there on argument position.
     */
    private final Provider<String> relatedCollectionProvider;
    /**
     * This is paired with episodeRowsManagerProvider; only its 16th position distinguishes it.
     */
    private final Provider<RowsManager> relatedRowsManagerProvider;
    /**
     * Holds the 4th argument, which reaches the view model as userPreferences.
     */
    private final Provider<UserPreferences> sharedPrefsProvider;
    /**
     * Holds the 8th argument, which newInstance names assetTransaction. It comes right before the
     * two String sources.
     */
    private final Provider<AssetTransaction> transactionProvider;
    /**
     * Holds the 2nd argument, which reaches the view model as translationService.
     */
    private final Provider<TranslationService> translatorProvider;

    /**
     * Instances come only from create. References are stored without null checks, so a null
     * provider fails only when get() dereferences it, not here.
     */
    private DetailsViewModelFactory(Provider<RemovedMemberUseCase> removedMemberUseCaseProvider, Provider<TranslationService> translatorProvider, Provider<PermissionManager> permissionManagerProvider, Provider<UserPreferences> sharedPrefsProvider, Provider<NotificationManagerCompat> notificationManagerProvider, Provider<RentManager> rentManagerProvider, Provider<EmarsysHelper> emarsysHelperProvider, Provider<AssetTransaction> transactionProvider, Provider<String> relatedCollectionProvider, Provider<String> episodeCollectionProvider, Provider<CastDevicesRepository> castDevicesRepositoryProvider, Provider<BookmarkManager> bookmarkManagerProvider, Provider<RemindersController> remindersControllerProvider, Provider<MarkersController> markersControllerProvider, Provider<RowsManager> episodeRowsManagerProvider, Provider<RowsManager> relatedRowsManagerProvider, Provider<Flow<Unit>> reloadEventProvider, Provider<AssetDataCollector> assetDataCollectorProvider, Provider<ExoPlayer> playerProvider, Provider<ConnectivityManager> connectivityManagerProvider, Provider<BandwidthMeter> bandwidthMeterProvider, Provider<ParentalGuard> parentalPinCheckerProvider, Provider<DiscoveryDataMapper> dataMapperProvider, Provider<DownloadStreamUseCase> downloadStreamUseCaseProvider, Provider<PauseDownloadUseCase> pauseDownloadUseCaseProvider, Provider<RemoveDownloadUseCase> removeDownloadUseCaseProvider, Provider<ResumeDownloadUseCase> resumeDownloadUseCaseProvider, Provider<RenewLicenseUseCase> renewLicenseUseCaseProvider, Provider<FetchDownloadsUseCase> fetchDownloadsUseCaseProvider, Provider<LifecycleOwner> appLifecycleOwnerProvider, Provider<MediaParametersFactory> mediaParametersFactoryProvider, Provider<DownloadPairStateFlow> downloadStateEventProvider, Provider<ProgressMapStateFlow> downloadProgressEventProvider, Provider<DownloadStateSharedFlow> downloadNotificationEventProvider, Provider<ConfigSource> flavorConstantsProvider, Provider<CastStopMarkerEvent> castStopMarkerEventProvider, Provider<MutableSharedFlow<DeletableType>> deletableEventProvider, Provider<PlayerStatsRepository> playerStatsRepositoryProvider, Provider<NpvrManager> npvrManagerProvider, Provider<BroadcastIntentMap> broadcastIntentMapProvider, Provider<ButtonModelManager> buttonModelManagerProvider, Provider<NetworkReceiver> networkReceiverProvider, Provider<PlaybackStatistics> playbackStatisticsProvider, Provider<PipCloseEvent> pipCloseEventProvider, Provider<FavouriteRepository> favouritesManagerProvider, Provider<ProvisionRepository> provisionRepositoryProvider, Provider<EntitlementsController> entitlementsControllerProvider, Provider<AssetLabelsProvider> assetLabelsProvider, Provider<PlayerAccessibilityHelper> accessibilityHelperProvider) {
        // The assignments follow the parameter order, and each one copies a single reference into
        // the field with the matching name. Nothing is resolved here.
        this.removedMemberUseCaseProvider = removedMemberUseCaseProvider;
        this.translatorProvider = translatorProvider;
        this.permissionManagerProvider = permissionManagerProvider;
        this.sharedPrefsProvider = sharedPrefsProvider;
        this.notificationManagerProvider = notificationManagerProvider;
        this.rentManagerProvider = rentManagerProvider;
        this.emarsysHelperProvider = emarsysHelperProvider;
        this.transactionProvider = transactionProvider;
        this.relatedCollectionProvider = relatedCollectionProvider;
        this.episodeCollectionProvider = episodeCollectionProvider;
        this.castDevicesRepositoryProvider = castDevicesRepositoryProvider;
        this.bookmarkManagerProvider = bookmarkManagerProvider;
        this.remindersControllerProvider = remindersControllerProvider;
        this.markersControllerProvider = markersControllerProvider;
        this.episodeRowsManagerProvider = episodeRowsManagerProvider;
        this.relatedRowsManagerProvider = relatedRowsManagerProvider;
        this.reloadEventProvider = reloadEventProvider;
        this.assetDataCollectorProvider = assetDataCollectorProvider;
        this.playerProvider = playerProvider;
        this.connectivityManagerProvider = connectivityManagerProvider;
        this.bandwidthMeterProvider = bandwidthMeterProvider;
        this.parentalPinCheckerProvider = parentalPinCheckerProvider;
        this.dataMapperProvider = dataMapperProvider;
        this.downloadStreamUseCaseProvider = downloadStreamUseCaseProvider;
        this.pauseDownloadUseCaseProvider = pauseDownloadUseCaseProvider;
        this.removeDownloadUseCaseProvider = removeDownloadUseCaseProvider;
        this.resumeDownloadUseCaseProvider = resumeDownloadUseCaseProvider;
        this.renewLicenseUseCaseProvider = renewLicenseUseCaseProvider;
        this.fetchDownloadsUseCaseProvider = fetchDownloadsUseCaseProvider;
        this.appLifecycleOwnerProvider = appLifecycleOwnerProvider;
        this.mediaParametersFactoryProvider = mediaParametersFactoryProvider;
        // Stores the 32nd parameter. Of all the assignments, only this one and the one two lines
        // down change the name on the way into the field.
        this._downloadStateEventProvider = downloadStateEventProvider;
        this.downloadProgressEventProvider = downloadProgressEventProvider;
        this._downloadNotificationEventProvider = downloadNotificationEventProvider;
        this.flavorConstantsProvider = flavorConstantsProvider;
        this.castStopMarkerEventProvider = castStopMarkerEventProvider;
        this.deletableEventProvider = deletableEventProvider;
        this.playerStatsRepositoryProvider = playerStatsRepositoryProvider;
        this.npvrManagerProvider = npvrManagerProvider;
        this.broadcastIntentMapProvider = broadcastIntentMapProvider;
        this.buttonModelManagerProvider = buttonModelManagerProvider;
        this.networkReceiverProvider = networkReceiverProvider;
        this.playbackStatisticsProvider = playbackStatisticsProvider;
        this.pipCloseEventProvider = pipCloseEventProvider;
        this.favouritesManagerProvider = favouritesManagerProvider;
        this.provisionRepositoryProvider = provisionRepositoryProvider;
        this.entitlementsControllerProvider = entitlementsControllerProvider;
        this.assetLabelsProvider = assetLabelsProvider;
        // This is the last assignment. Nothing else runs in the constructor, so a factory exists
        // only with all of its fields set.
        this.accessibilityHelperProvider = accessibilityHelperProvider;
    }

    /**
     * This is the static entry point; it forwards its arguments unchanged and in the same order.
     * Building the factory resolves nothing, so no dependency is obtained until get() runs.
     */
    public static DetailsViewModelFactory create(Provider<RemovedMemberUseCase> removedMemberUseCaseProvider, Provider<TranslationService> translatorProvider, Provider<PermissionManager> permissionManagerProvider, Provider<UserPreferences> sharedPrefsProvider, Provider<NotificationManagerCompat> notificationManagerProvider, Provider<RentManager> rentManagerProvider, Provider<EmarsysHelper> emarsysHelperProvider, Provider<AssetTransaction> transactionProvider, Provider<String> relatedCollectionProvider, Provider<String> episodeCollectionProvider, Provider<CastDevicesRepository> castDevicesRepositoryProvider, Provider<BookmarkManager> bookmarkManagerProvider, Provider<RemindersController> remindersControllerProvider, Provider<MarkersController> markersControllerProvider, Provider<RowsManager> episodeRowsManagerProvider, Provider<RowsManager> relatedRowsManagerProvider, Provider<Flow<Unit>> reloadEventProvider, Provider<AssetDataCollector> assetDataCollectorProvider, Provider<ExoPlayer> playerProvider, Provider<ConnectivityManager> connectivityManagerProvider, Provider<BandwidthMeter> bandwidthMeterProvider, Provider<ParentalGuard> parentalPinCheckerProvider, Provider<DiscoveryDataMapper> dataMapperProvider, Provider<DownloadStreamUseCase> downloadStreamUseCaseProvider, Provider<PauseDownloadUseCase> pauseDownloadUseCaseProvider, Provider<RemoveDownloadUseCase> removeDownloadUseCaseProvider, Provider<ResumeDownloadUseCase> resumeDownloadUseCaseProvider, Provider<RenewLicenseUseCase> renewLicenseUseCaseProvider, Provider<FetchDownloadsUseCase> fetchDownloadsUseCaseProvider, Provider<LifecycleOwner> appLifecycleOwnerProvider, Provider<MediaParametersFactory> mediaParametersFactoryProvider, Provider<DownloadPairStateFlow> downloadStateEventProvider, Provider<ProgressMapStateFlow> downloadProgressEventProvider, Provider<DownloadStateSharedFlow> downloadNotificationEventProvider, Provider<ConfigSource> flavorConstantsProvider, Provider<CastStopMarkerEvent> castStopMarkerEventProvider, Provider<MutableSharedFlow<DeletableType>> deletableEventProvider, Provider<PlayerStatsRepository> playerStatsRepositoryProvider, Provider<NpvrManager> npvrManagerProvider, Provider<BroadcastIntentMap> broadcastIntentMapProvider, Provider<ButtonModelManager> buttonModelManagerProvider, Provider<NetworkReceiver> networkReceiverProvider, Provider<PlaybackStatistics> playbackStatisticsProvider, Provider<PipCloseEvent> pipCloseEventProvider, Provider<FavouriteRepository> favouritesManagerProvider, Provider<ProvisionRepository> provisionRepositoryProvider, Provider<EntitlementsController> entitlementsControllerProvider, Provider<AssetLabelsProvider> assetLabelsProvider, Provider<PlayerAccessibilityHelper> accessibilityHelperProvider) {
        // Each call returns a new factory. Two factories built from the same providers share those
        // providers, and so share whatever single instances the providers hand out.
        return new DetailsViewModelFactory(removedMemberUseCaseProvider, translatorProvider, permissionManagerProvider, sharedPrefsProvider, notificationManagerProvider, rentManagerProvider, emarsysHelperProvider, transactionProvider, relatedCollectionProvider, episodeCollectionProvider, castDevicesRepositoryProvider, bookmarkManagerProvider, remindersControllerProvider, markersControllerProvider, episodeRowsManagerProvider, relatedRowsManagerProvider, reloadEventProvider, assetDataCollectorProvider, playerProvider, connectivityManagerProvider, bandwidthMeterProvider, parentalPinCheckerProvider, dataMapperProvider, downloadStreamUseCaseProvider, pauseDownloadUseCaseProvider, removeDownloadUseCaseProvider, resumeDownloadUseCaseProvider, renewLicenseUseCaseProvider, fetchDownloadsUseCaseProvider, appLifecycleOwnerProvider, mediaParametersFactoryProvider, downloadStateEventProvider, downloadProgressEventProvider, downloadNotificationEventProvider, flavorConstantsProvider, castStopMarkerEventProvider, deletableEventProvider, playerStatsRepositoryProvider, npvrManagerProvider, broadcastIntentMapProvider, buttonModelManagerProvider, networkReceiverProvider, playbackStatisticsProvider, pipCloseEventProvider, favouritesManagerProvider, provisionRepositoryProvider, entitlementsControllerProvider, assetLabelsProvider, accessibilityHelperProvider);
    }

    /**
     * Builds a view model from values that are already resolved, bypassing the providers, for
     * callers that hold the instances. Every call creates a new DetailsViewModel.
     */
    public static DetailsViewModel newInstance(RemovedMemberUseCase removedMemberUseCase, TranslationService translationService, PermissionManager permissionManager, UserPreferences userPreferences, NotificationManagerCompat notificationManagerCompat, RentManager rentManager, EmarsysHelper emarsysHelper, AssetTransaction assetTransaction, String relatedCollection, String episodeCollection, CastDevicesRepository castDevicesRepository, BookmarkManager bookmarkManager, RemindersController remindersController, MarkersController markersController, RowsManager episodeRowsManager, RowsManager relatedRowsManager, Flow<Unit> reloadEvent, AssetDataCollector assetDataCollector, ExoPlayer exoPlayer, ConnectivityManager connectivityManager, BandwidthMeter bandwidthMeter, ParentalGuard parentalGuard, DiscoveryDataMapper discoveryDataMapper, DownloadStreamUseCase downloadStreamUseCase, PauseDownloadUseCase pauseDownloadUseCase, RemoveDownloadUseCase removeDownloadUseCase, ResumeDownloadUseCase resumeDownloadUseCase, RenewLicenseUseCase renewLicenseUseCase, FetchDownloadsUseCase fetchDownloadsUseCase, LifecycleOwner lifecycleOwner, MediaParametersFactory mediaParametersFactory, DownloadPairStateFlow downloadPairStateFlow, ProgressMapStateFlow progressMapStateFlow, DownloadStateSharedFlow downloadStateSharedFlow, ConfigSource configSource, CastStopMarkerEvent castStopMarkerEvent, MutableSharedFlow<DeletableType> deletableEvent, PlayerStatsRepository playerStatsRepository, NpvrManager npvrManager, BroadcastIntentMap broadcastIntentMap, ButtonModelManager buttonModelManager, NetworkReceiver networkReceiver, PlaybackStatistics playbackStatistics, PipCloseEvent pipCloseEvent, FavouriteRepository favouriteRepository, ProvisionRepository provisionRepository, EntitlementsController entitlementsController, AssetLabelsProvider assetLabelsProvider, PlayerAccessibilityHelper accessibilityHelper) {
        // Arguments pass straight through with no checks. Any null, or a swapped same-typed pair
        // (the two Strings, the two RowsManagers), reaches DetailsViewModel as given.
        return new DetailsViewModel(removedMemberUseCase, translationService, permissionManager, userPreferences, notificationManagerCompat, rentManager, emarsysHelper, assetTransaction, relatedCollection, episodeCollection, castDevicesRepository, bookmarkManager, remindersController, markersController, episodeRowsManager, relatedRowsManager, reloadEvent, assetDataCollector, exoPlayer, connectivityManager, bandwidthMeter, parentalGuard, discoveryDataMapper, downloadStreamUseCase, pauseDownloadUseCase, removeDownloadUseCase, resumeDownloadUseCase, renewLicenseUseCase, fetchDownloadsUseCase, lifecycleOwner, mediaParametersFactory, downloadPairStateFlow, progressMapStateFlow, downloadStateSharedFlow, configSource, castStopMarkerEvent, deletableEvent, playerStatsRepository, npvrManager, broadcastIntentMap, buttonModelManager, networkReceiver, playbackStatistics, pipCloseEvent, favouriteRepository, provisionRepository, entitlementsController, assetLabelsProvider, accessibilityHelper);
    }

    /**
     * Each call resolves all 49 sources again and returns a new view model. Whether the
     * dependencies themselves are new depends on what each get() returns.
     */
    @Override // T5.f_2
    public DetailsViewModel get() {
        // Java evaluates these get() calls left to right. If one throws, the later sources are
        // never resolved and no view model is built, although the earlier ones were already
        // obtained.
        return newInstance(this.removedMemberUseCaseProvider.get(), this.translatorProvider.get(), this.permissionManagerProvider.get(), this.sharedPrefsProvider.get(), this.notificationManagerProvider.get(), this.rentManagerProvider.get(), this.emarsysHelperProvider.get(), this.transactionProvider.get(), this.relatedCollectionProvider.get(), this.episodeCollectionProvider.get(), this.castDevicesRepositoryProvider.get(), this.bookmarkManagerProvider.get(), this.remindersControllerProvider.get(), this.markersControllerProvider.get(), this.episodeRowsManagerProvider.get(), this.relatedRowsManagerProvider.get(), this.reloadEventProvider.get(), this.assetDataCollectorProvider.get(), this.playerProvider.get(), this.connectivityManagerProvider.get(), this.bandwidthMeterProvider.get(), this.parentalPinCheckerProvider.get(), this.dataMapperProvider.get(), this.downloadStreamUseCaseProvider.get(), this.pauseDownloadUseCaseProvider.get(), this.removeDownloadUseCaseProvider.get(), this.resumeDownloadUseCaseProvider.get(), this.renewLicenseUseCaseProvider.get(), this.fetchDownloadsUseCaseProvider.get(), this.appLifecycleOwnerProvider.get(), this.mediaParametersFactoryProvider.get(), this._downloadStateEventProvider.get(), this.downloadProgressEventProvider.get(), this._downloadNotificationEventProvider.get(), this.flavorConstantsProvider.get(), this.castStopMarkerEventProvider.get(), this.deletableEventProvider.get(), this.playerStatsRepositoryProvider.get(), this.npvrManagerProvider.get(), this.broadcastIntentMapProvider.get(), this.buttonModelManagerProvider.get(), this.networkReceiverProvider.get(), this.playbackStatisticsProvider.get(), this.pipCloseEventProvider.get(), this.favouritesManagerProvider.get(), this.provisionRepositoryProvider.get(), this.entitlementsControllerProvider.get(), this.assetLabelsProvider.get(), this.accessibilityHelperProvider.get());
    }
}
