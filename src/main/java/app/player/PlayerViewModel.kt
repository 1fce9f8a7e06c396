/*
 * Holds the stream the player screen plays in a state flow handed in from outside, so every holder
 * of that same flow sees and sets one shared stream. load and reloadMediaUrl both fetch a stream
 * address from PlayerTransaction by asset id and write the result into that flow. isBlocked asks
 * the parental guard about the asset inside a stream, and debugError passes on the debug adapter's
 * last error.
 */
package app.player

import android.net.ConnectivityManager
import app.api.PlayerTransaction
import app.bookmarks.BookmarkManager
import app.cast.CastDevicesRepository
import app.config.ConfigSource
import app.core.PermissionManager
import app.data.AssetTransaction
import app.data.CacheManager
import app.di.members.AppStateEvent
import app.dialogs.AssetDataCollector
import app.dialogs.PipCloseEvent
import app.dialogs.ProcessResumed
import app.entitlements.EntitlementsController
import app.favourites.FavouriteRepository
import app.mapping.DiscoveryDataMapper
import app.network.NetworkReceiver
import app.norvator.tv.norvator.model.player.AssetMediaUrl
import app.norvator.tv.norvator.model.player.MediaParametersFactory
import app.norvator.tv.norvator.model.player.PlayerStartingPoint
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.property.DebugAdapter
import app.provision.ProvisionRepository
import app.settings.store.UserPreferences
import app.vallenor.ParentalGuard
import fingerprint.FingerprintController
import heartbeat.HeartbeatTokenUseCase
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import logout.LogOutUseCase

/**
 * The player screen's view model: the stream to play, shared app-wide, and the checks before it
 * plays.
 */
class PlayerViewModel(
    private val playerTransaction: PlayerTransaction,
    private val connectivityManager: ConnectivityManager,
    private val bookmarkManager: BookmarkManager,
    private val assetDataCollector: AssetDataCollector,
    private val parentalPinChecker: ParentalGuard,
    private val devicesListTransaction: CacheManager,
    private val transaction: AssetTransaction,
    private val logOutUseCase: LogOutUseCase,
    private val fingerprintController: FingerprintController,
    private val flavorConstants: ConfigSource,
    private val favouritesManager: FavouriteRepository,
    private val permissionManager: PermissionManager,
    private val _mediaUrlStateFlow: MutableStateFlow<AssetMediaUrl?>,
    private val mediaParametersFactory: MediaParametersFactory,
    private val assetLabelsMapper: DiscoveryDataMapper,
    private val heartbeatTokenUseCase: HeartbeatTokenUseCase,
    private val debugViewAdapter: DebugAdapter,
    private val networkReceiver: NetworkReceiver,
    private val provisionRepository: ProvisionRepository,
    private val pipCloseEvent: PipCloseEvent,
    private val entitlementsController: EntitlementsController,
    private val preferredLocale: StateFlow<Locale>,
    private val castDevicesRepository: CastDevicesRepository,
    private val _appStateEvent: AppStateEvent,
    private val isProcessResumed: ProcessResumed,
    private val sharedPrefs: UserPreferences
) {
    /**
     * The stream the player screen plays; null until one is chosen.
     */
    val mediaUrl: StateFlow<AssetMediaUrl?> = _mediaUrlStateFlow

    /**
     * Read straight from DebugAdapter.error, so each DebugAdapter.setError call shows up here; the
     * value stays null until the first error is set.
     */
    val debugError: StateFlow<String?> = debugViewAdapter.error

    /**
     * True when parental control keeps the asset from playing.
     */
    suspend fun isBlocked(assetMediaUrl: AssetMediaUrl): Boolean = parentalPinChecker.isAssetBlocked(assetMediaUrl.asset)

    /**
     * Asks the server for the asset's stream and makes it the stream to play, from [position]
     * milliseconds when given, else from where the server says the user stopped.
     */
    suspend fun load(asset: ShortAsset, position: Long?, startingPoint: PlayerStartingPoint?) {
        // Clearing first means collectors see no stream while the address is fetched. Because a
        // StateFlow skips a value equal to its current one, clearing also makes the new stream
        // count as a change even when it equals the one before. If getMediaUrl throws, the
        // exception leaves load and the flow stays null.
        _mediaUrlStateFlow.value = null
        val mediaUrl = playerTransaction.getMediaUrl(asset.id)
        // position and startingPoint are stored as given, null included; the asset travels with
        // the address so a later reload can fetch by the same id.
        _mediaUrlStateFlow.value = AssetMediaUrl(mediaUrl, asset, playerStartingPoint = startingPoint, initialPosition = position)
    }

    /**
     * Asks the server for the asset's stream again (after its manifest or licence went stale),
     * and makes it the stream to play.
     */
    suspend fun reloadMediaUrl(assetMediaUrl: AssetMediaUrl): AssetMediaUrl {
        // copy keeps the asset, starting point and initial position and swaps only the address.
        // Unlike load, nothing is cleared first, so if getMediaUrl throws, the old stream stays in
        // the flow.
        val reloaded = assetMediaUrl.copy(mediaUrl = playerTransaction.getMediaUrl(assetMediaUrl.asset.id))
        _mediaUrlStateFlow.value = reloaded
        return reloaded
    }
}
