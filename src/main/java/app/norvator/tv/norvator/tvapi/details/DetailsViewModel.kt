/*
 * Holds the details page's state as flows. load publishes the short asset at once. Then, in
 * viewModelScope, it fetches the full asset, works out parental blocking, entitlement and rows,
 * and publishes them. The playable, blocked and trailerBlocked flags are plain fields written by
 * that coroutine, so they keep the previous load's answers until it ends. A listener on the
 * injected player feeds playbackErrorFlow, and a reload event reloads whatever asset is shown.
 * Download, rent and trailer calls pass through to the injected use cases and managers.
 */
package app.norvator.tv.norvator.tvapi.details

import accessibility.PlayerAccessibilityHelper
import amplitude.AmplitudeParams
import android.content.Context
import android.net.ConnectivityManager
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.media3.exoplayer.ExoPlayer
import app.bandwidth.BandwidthMeter
import app.bookmarks.BookmarkManager
import app.cast.CastDevicesRepository
import app.castevents.CastStopMarkerEvent
import app.config.ConfigSource
import app.core.PermissionManager
import app.core.TranslationService
import app.data.AssetTransaction
import app.dialogs.AssetDataCollector
import app.dialogs.PipCloseEvent
import app.download.core.DownloadPairStateFlow
import app.download.core.DownloadStateSharedFlow
import app.download.core.ProgressMapStateFlow
import app.download.usecase.DownloadStreamUseCase
import app.download.usecase.FetchDownloadsUseCase
import app.download.usecase.PauseDownloadUseCase
import app.download.usecase.RemoveDownloadUseCase
import app.download.usecase.RenewLicenseUseCase
import app.download.usecase.ResumeDownloadUseCase
import app.entitlements.EntitlementsController
import app.favourites.FavouriteRepository
import app.injection.ButtonModelManager
import app.mapping.AssetLabelsProvider
import app.mapping.DiscoveryDataMapper
import app.members.RemovedMemberUseCase
import app.network.NetworkReceiver
import app.norvator.tv.norvator.model.asset.AssetLabel
import app.norvator.tv.norvator.model.player.MediaParametersFactory
import app.norvator.tv.norvator.model.tvapi.CurrentAssetInfo
import app.norvator.tv.norvator.model.tvapi.EpisodeAsset
import app.norvator.tv.norvator.model.player.AssetMediaUrl
import app.norvator.tv.norvator.model.player.response.MediaUrl
import app.norvator.tv.norvator.model.tvapi.response.ShortStopMarker
import app.norvator.tv.norvator.model.player.response.refreshDrm
import androidx.media3.exoplayer.source.MediaSource
import app.player.state.PlayerFactory
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import app.settings.store.AssetIdUtils
import app.norvator.tv.norvator.model.tvapi.DeletableType
import app.norvator.tv.norvator.model.tvapi.DetailsAssetRow
import app.norvator.tv.norvator.model.tvapi.DetailsAssetRow.Type
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortShort
import app.norvator.tv.norvator.model.tvapi.getData
import app.norvator.tv.norvator.model.tvapi.getNotificationLabel
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import app.norvator.tv.norvator.model.vod.RentModel
import tv.norvator.download_to_go.exoplayer.model.DownloadItem
import app.npvr.NpvrManager
import app.playback.PlaybackStatistics
import app.playerstats.PlayerStatsRepository
import app.provision.ProvisionRepository
import app.rent.RentManager
import app.rows.RowsManager
import app.settings.store.BroadcastIntentMap
import app.settings.store.UserPreferences
import app.vallenor.ParentalGuard
import app.zenvoto.EmarsysHelper
import controllers.MarkersController
import controllers.RemindersController
import extensions.awaitFirst
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import utils.ContextUtils

/**
 * The details page of an asset: the asset in full, its episode rows and related rows, whether it
 * can be played, and the labels its entries show. [player] plays the page's trailer.
 */
class DetailsViewModel(
    private val removedMemberUseCase: RemovedMemberUseCase,
    val translator: TranslationService,
    private val permissionManager: PermissionManager,
    val sharedPrefs: UserPreferences,
    private val notificationManager: NotificationManagerCompat,
    private val rentManager: RentManager,
    private val emarsysHelper: EmarsysHelper,
    private val transaction: AssetTransaction,
    private val relatedCollection: String,
    private val episodeCollection: String,
    private val castDevicesRepository: CastDevicesRepository,
    private val bookmarkManager: BookmarkManager,
    private val remindersController: RemindersController,
    private val markersController: MarkersController,
    private val episodeRowsManager: RowsManager,
    private val relatedRowsManager: RowsManager,
    private val reloadEvent: Flow<Unit>,
    private val assetDataCollector: AssetDataCollector,
    val player: ExoPlayer,
    private val connectivityManager: ConnectivityManager,
    private val bandwidthMeter: BandwidthMeter,
    private val parentalPinChecker: ParentalGuard,
    private val dataMapper: DiscoveryDataMapper,
    private val downloadStreamUseCase: DownloadStreamUseCase,
    private val pauseDownloadUseCase: PauseDownloadUseCase,
    private val removeDownloadUseCase: RemoveDownloadUseCase,
    private val resumeDownloadUseCase: ResumeDownloadUseCase,
    private val renewLicenseUseCase: RenewLicenseUseCase,
    private val fetchDownloadsUseCase: FetchDownloadsUseCase,
    private val appLifecycleOwner: LifecycleOwner,
    private val mediaParametersFactory: MediaParametersFactory,
    private val downloadStateEvent: DownloadPairStateFlow,
    private val downloadProgressEvent: ProgressMapStateFlow,
    private val downloadNotificationEvent: DownloadStateSharedFlow,
    private val flavorConstants: ConfigSource,
    private val castStopMarkerEvent: CastStopMarkerEvent,
    private val deletableEvent: MutableSharedFlow<DeletableType>,
    private val playerStatsRepository: PlayerStatsRepository,
    private val npvrManager: NpvrManager,
    private val broadcastIntentMap: BroadcastIntentMap,
    private val buttonModelManager: ButtonModelManager,
    private val networkReceiver: NetworkReceiver,
    private val playbackStatistics: PlaybackStatistics,
    private val pipCloseEvent: PipCloseEvent,
    private val favouritesManager: FavouriteRepository,
    private val provisionRepository: ProvisionRepository,
    private val entitlementsController: EntitlementsController,
    private val assetLabelsProvider: AssetLabelsProvider,
    private val accessibilityHelper: PlayerAccessibilityHelper
) : ViewModel() {

    // Null only until the first load; from then on it always holds at least the short asset.
    private val _asset = MutableStateFlow<CurrentAssetInfo?>(null)
    // Rows grouped by their type; for a film, the related rows land here under their own types.
    private val _episodeRows = MutableStateFlow<Map<Type, List<DetailsAssetRow>>>(emptyMap())
    private val _relatedRows = MutableStateFlow<List<DetailsAssetRow>>(emptyList())
    // False until a load finishes; the page's canPlay reads it.
    private var playable = false
    // Set from parental control during each load and returned by isPlayerLocked.
    private var blocked = false
    // Starts true, so a trailer counts as blocked until a load has checked the asset's age rating.
    private var trailerBlocked = true
    private val _trailerUrl = MutableStateFlow<MediaUrl?>(null)
    // Set by the player listener on error and cleared once the player plays again.
    private val _playbackError = MutableStateFlow<PlaybackException?>(null)

    /** The asset the page shows, in full once it is loaded. */
    val asset: StateFlow<CurrentAssetInfo?> = _asset

    /** The asset's episode rows by kind: its seasons, or single lists. */
    val episodeRows: StateFlow<Map<Type, List<DetailsAssetRow>>> = _episodeRows

    // Empty when the asset has no episode rows, since the related rows then take the episode rows'
    // place.
    val relatedRows: StateFlow<List<DetailsAssetRow>> = _relatedRows

    /** The season the page shows, by number. */
    val seasonFlow = MutableStateFlow<Int?>(null)

    /** Whether the page's trailer plays without sound. */
    val trailerMuteFlow = MutableStateFlow(true)

    /** The trailer stream the page is to play. */
    val trailerUrlFlow: StateFlow<MediaUrl?> = _trailerUrl

    /** The last error of [player], null while it plays. */
    val playbackErrorFlow: StateFlow<PlaybackException?> = _playbackError

    /** Trailers start on their own only when the user lets them. */
    val isTrailerEnabled: Boolean
        get() = sharedPrefs.isTrailerAutoplayEnabled

    /** Parental control keeps the shown asset's trailer from playing. */
    val isTrailerBlocked: Boolean
        get() = trailerBlocked

    init {
        // The listener is attached once, in the constructor, so the error flow follows every item
        // this player plays while the view model lives.
        player.addListener(object : Player.Listener {
            override fun onPlayerError(error: PlaybackException) {
                _playbackError.value = error
            }

            override fun onIsPlayingChanged(isPlaying: Boolean) {
                // Only a change to playing clears the error; pausing, stopping or buffering leave
                // the last error in place.
                if (isPlaying) _playbackError.value = null
            }
        })
        // A reload event, such as a changed stop marker, loads the shown asset again.
        viewModelScope.launch { reloadEvent.collect { _asset.value?.let { load(it.asset) } } }
    }

    /**
     * Shows [shortAsset] at once and loads it in full with its rows. Whether it can be played is
     * known once it is loaded: the user must be entitled to it and parental control must not
     * block it.
     */
    fun load(shortAsset: ShortAsset) {
        // Publishing the short asset first lets the page draw before the network answers; the full
        // asset replaces it at the end.
        _asset.value = CurrentAssetInfo(shortAsset)
        viewModelScope.launch {
            // When the server returns no data, the short asset stands in, so the rest of the load
            // still runs on it.
            val asset = transaction.getAsset(shortAsset.id).getData()?.let { dataMapper.mapAsset(it) } ?: shortAsset
            blocked = parentalPinChecker.isAssetBlocked(asset)
            // Only the first entitlements value is taken, so a later entitlement change shows only
            // after another load.
            val entitlements = entitlementsController.getEntitlementsFlow().first()
            // A null entitlements value counts as not entitled. For example, entitled and blocked
            // gives false, while entitled and not blocked gives true.
            playable = entitlements?.isEntitledToPlay(asset) == true && !blocked
            // Trailer blocking goes by age rating alone, apart from whether parental control
            // blocks the asset itself.
            trailerBlocked = !parentalPinChecker.isTrailerAllowed(AssetIdUtils.getAgeRating(asset))
            // The two row lists are fetched one after the other, each from its own rows manager
            // and collection.
            val episodeRows = episodeRowsManager.rowsFor(asset, episodeCollection)
            val relatedRows = relatedRowsManager.rowsFor(asset, relatedCollection)
            // Without episodes (a film), the related rows stand in their place, so the first is selected.
            _relatedRows.value = relatedRows.takeIf { episodeRows.isNotEmpty() }.orEmpty()
            // For example, with no episode rows and related rows of two types, the map gets those
            // two types as keys and relatedRows stays empty.
            _episodeRows.value = episodeRows.ifEmpty { relatedRows }.groupBy { it.type }
            // The rent model is worked out from the same entitlements snapshot that decided
            // playable.
            val rentModel = buttonModelManager.rentModelFor(asset, entitlements)
            // The button model is built from the fresh playable flag, the rent model and this
            // device's stop marker for the asset.
            val buttonModel = buttonModelManager.buttonModelFor(asset, playable, rentModel, markersController.getMarker(asset.id))
            // Published last, so a collector that sees the buttons also finds the rows and the
            // playable flag already set.
            _asset.value = CurrentAssetInfo(asset, buttonModel, rentModel)
        }
    }

    /** Rents the shown asset as [rentModel] offers it; true once the rental is paid. */
    suspend fun rent(rentModel: RentModel): Boolean {
        // A rent model without an entitlement rents nothing and returns false.
        val paid = rentModel.entitlement?.let { rentManager.rent(it) } == true
        if (paid) entitlementsController.refresh()
        return paid
    }

    // Keeps the previous load's answer while a new load runs.
    fun isPlayable(): Boolean = playable

    /** Where each asset was left on this device, by asset id. */
    val markers: Map<String, ShortStopMarker>
        get() = markersController.getMarkers()

    /** Parental control locks the shown asset. */
    fun isPlayerLocked(): Boolean = blocked

    /** The stream of [asset]'s trailer. */
    suspend fun trailerMediaUrl(asset: ShortAsset): MediaUrl? =
        transaction.getVodMediaUrl(asset.id, mediaParametersFactory.getMediaParametersRequest()).getData()

    /** The user's downloads, whose state the page's download action shows. */
    val downloads: Flow<List<DownloadItem>>
        get() = fetchDownloadsUseCase.downloads()

    /** The progress of the running downloads, by download id. */
    val downloadProgress: Flow<Map<String, Int>>
        get() = downloadProgressEvent

    /** Starts downloading [asset]; when it cannot start, the message that says why. */
    suspend fun download(asset: ShortAsset): String? {
        // The use case's result is checked only for success; any other result becomes a message.
        val result = downloadStreamUseCase(asset)
        if (result is SuccessResult) return null
        // A result with no notification label falls back to the generic error key.
        return translator.translateArgs(result.getNotificationLabel() ?: "sg.ui.error.something.wrong")
    }

    /** Has the page play [asset]'s trailer. */
    fun loadTrailer(asset: ShortAsset) {
        // The URL is fetched in viewModelScope, and a null result is published too.
        viewModelScope.launch { _trailerUrl.value = trailerMediaUrl(asset) }
    }

    /** The titles of the seasons of the series [seriesId], when the page shows that series. */
    fun getSeasonTitlesFor(seriesId: String): List<String>? =
        _episodeRows.value[Type.SEASON]?.takeIf { shownSeriesId() == seriesId }?.map { it.title }

    // False for an empty list or for one holding only blank titles.
    fun hasNotEmptySeasonTitles(titles: List<String>): Boolean = titles.any { it.isNotBlank() }

    /** The description of the series [seriesId], when the page shows that series. */
    fun getSeasonDescription(seriesId: String): String? =
        _asset.value?.asset?.takeIf { shownSeriesId() == seriesId }?.description

    // An episode answers with its series id and any other asset with its own id, so both a series
    // page and an episode page match the series.
    private fun shownSeriesId(): String? = _asset.value?.asset?.let { (it as? EpisodeAsset)?.seriesId ?: it.id }

    /** The label as the label rules show it: null when switched off, else with the server's text and colours. */
    suspend fun fetchLabel(assetLabel: AssetLabel?): AssetLabel? =
        assetLabel?.let { dataMapper.mapLabel(it, assetLabelsProvider.labels.awaitFirst()) }

    /** The settings the page's trailer plays by. */
    fun config(): UserPreferences = sharedPrefs

    /** The streaming session of the trailer: its event listener and the URL it hands out. */
    fun playerHelper(): PlaybackStatistics = playbackStatistics

    /** What the trailer's streaming session reports the trailer as. */
    fun trailerEventData(asset: ShortAsset, mediaUrl: MediaUrl): AssetMediaUrl = AssetMediaUrl(mediaUrl, asset)

    /** The source of the trailer stream at [smartLibUrl], measured by the app's bandwidth meter. */
    fun createMediaSource(context: Context, mediaUrl: MediaUrl, smartLibUrl: String): MediaSource =
        PlayerFactory.createMediaSource(context, smartLibUrl, PlayerFactory.getMediaType(mediaUrl.mediaType), mediaUrl.refreshDrm, bandwidthMeter).first

    /** A broadcast's trailer starts only once the broadcast has begun ([offset] ms ago). */
    fun shouldStartTrailerAt(offset: Long): Boolean = offset >= 0

    // Uses no view model state; it only passes its arguments on to ContextUtils.openShort.
    companion object {
        /** Plays [short] in the shorts player, among the shorts of [query]. */
        fun openShort(context: Context, query: String, short: ShortShort, amplitudeParams: AmplitudeParams?) =
            ContextUtils.openShort(context, query, short, amplitudeParams)
    }
}

/** The delay before a trailer starts on its own, in seconds; none when unset. */
fun UserPreferences.trailerDelaySeconds(): Int? = trailerAutoplayDelay
