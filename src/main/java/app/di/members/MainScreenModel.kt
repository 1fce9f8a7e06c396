/*
 * Holds the device profile for HostScreen in a StateFlow and turns it into toolbar components and
 * error texts. loadDeviceProfile resets the flow to null and fetches through ProfileController in
 * viewModelScope, so a load stops when the model is cleared; HostScreen skips the null and reacts
 * to the result. Of the many constructor arguments, only profileController is kept as a property
 * here, and the first four go on to BaseViewModel.
 */
package app.di.members

import analytics.DownloadStatisticsManager
import app.cast.CastDevicesRepository
import app.core.PermissionManager
import app.core.TranslationService
import app.data.AssetTransaction
import app.download.usecase.FetchDownloadsUseCase
import app.members.RemovedMemberUseCase
import app.npvr.NpvrManager
import app.playback.PlaybackStatistics
import app.playerstats.PlayerStatsRepository
import app.provision.ProvisionRepository
import app.settings.store.UserPreferences
import app.toolbar.ToolbarIconBinder
import app.zenvoto.EmarsysHelper
import billing.ReceiptManagerBase
import connectivity.NetworkListener
import controller.MsqMarkersController
import controllers.BouquetController
import controllers.ProfileController
import androidx.lifecycle.viewModelScope
import app.core.DeviceProfile
import app.core.toLocalizedMessage
import app.norvator.tv.norvator.model.tvapi.ComponentLocation
import app.norvator.tv.norvator.model.tvapi.NorvatorError
import app.norvator.tv.norvator.model.tvapi.Result
import app.norvator.tv.norvator.model.tvapi.components.NavigationComponent
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import member.FavouritesManager

/**
 * The view model of [HostScreen], built by ScreenFactory: it loads the device profile, whose
 * navigation components are the app's pages.
 */
class MainScreenModel(
    removedMemberUseCase: RemovedMemberUseCase,
    translator: TranslationService,
    permissionManager: PermissionManager,
    sharedPrefs: UserPreferences,
    areMembersEnabled: FavouritesManager,
    castDevicesRepository: CastDevicesRepository,
    transaction: AssetTransaction,
    purchaseEvent: MutableSharedFlow<ReceiptManagerBase.PurchaseEvent>,
    bouquetController: BouquetController,
    private val profileController: ProfileController,
    provisionRepository: ProvisionRepository,
    playbackStatistics: PlaybackStatistics,
    componentIcon: ToolbarIconBinder,
    emarsysHelper: EmarsysHelper,
    badgeEvent: MutableStateFlow<Int>,
    networkListener: NetworkListener,
    fetchDownloadsUseCase: FetchDownloadsUseCase,
    featureLevel: Int,
    downloadStatisticsManager: DownloadStatisticsManager,
    msqMarkersController: MsqMarkersController,
    playerStatsRepository: PlayerStatsRepository,
    npvrManager: NpvrManager
) : BaseViewModel(removedMemberUseCase, translator, permissionManager, sharedPrefs) {

    /**
     * Null before the first load and again during each reload.
     */
    private val _deviceProfile = MutableStateFlow<Result<DeviceProfile>?>(null)

    /**
     * The device profile this screen loaded; null while it loads.
     */
    val deviceProfile: StateFlow<Result<DeviceProfile>?> = _deviceProfile

    /**
     * Calling twice starts two fetches, and the one that finishes last sets the value.
     */
    fun loadDeviceProfile() {
        // The reset makes every retry emit, even when it returns a result equal to the last one,
        // since a StateFlow drops a value equal to its current one.
        _deviceProfile.value = null
        viewModelScope.launch { _deviceProfile.value = profileController.fetchDeviceProfile() }
    }

    /**
     * The components the toolbar shows, in the profile's order: those on top and those on its right.
     */
    fun topComponents(profile: DeviceProfile): List<NavigationComponent> = profile.ui?.ui.orEmpty()
        .filter { it.location == ComponentLocation.TOP || it.location == ComponentLocation.TOP_RIGHT }

    /**
     * The preferences' debug flag is read on each call and passed to the localizer along with the
     * shared translator.
     */
    fun errorMessage(error: NorvatorError): String = error.toLocalizedMessage(translator, sharedPrefs.isDebugMode())
}
