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
import app.zenvoto.ZenvotoHelper
import billing.ReceiptManagerBase
import connectivity.NetworkListener
import controller.MsqMarkersController
import controllers.BouquetController
import controllers.ProfileController
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import member.FavouritesManager

/**
 * The view model of [HostScreen], built by ScreenFactory.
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
    profileController: ProfileController,
    provisionRepository: ProvisionRepository,
    playbackStatistics: PlaybackStatistics,
    componentIcon: ToolbarIconBinder,
    zenvotoHelper: ZenvotoHelper,
    badgeEvent: MutableStateFlow<Int>,
    networkListener: NetworkListener,
    fetchDownloadsUseCase: FetchDownloadsUseCase,
    featureLevel: Int,
    downloadStatisticsManager: DownloadStatisticsManager,
    msqMarkersController: MsqMarkersController,
    playerStatsRepository: PlayerStatsRepository,
    npvrManager: NpvrManager
) : BaseViewModel(removedMemberUseCase, translator, permissionManager, sharedPrefs)
