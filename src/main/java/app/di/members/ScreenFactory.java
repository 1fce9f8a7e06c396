package app.di.members;

import app.settings.store.UserPreferences;

import app.zenvoto.ZenvotoHelper;

import npvr.NpvrManager;

import member.RemovedMemberUseCase;

import member.FavouritesManager;

import controller.MsqMarkersController;
import controller.ProfileController;
import controller.BouquetController;

import T5.f_2;

import app.core.PermissionManager;
import app.core.TranslationService;

import cast.CastDevicesRepository;

import app.toolbar.ToolbarIconBinder;

import transaction.AssetTransaction;

import N6.z_2;
import N6.A_2;

import purchase.ReceiptManagerBase;

import provision.ProvisionRepository;

import player.PlayerStatsRepository;

import statistics.PlaybackStatistics;

import downloads.FetchDownloadsUseCase;

import analytics.DownloadStatisticsManager;

/**
 * A creator of {@link MainScreenModel}.
 */
public final class ScreenFactory implements f_2<MainScreenModel> {
  /**
   * Each field holds a provider, not a value. Nothing is resolved until get(), so building the
   * factory creates none of the dependencies.
   */
  private final f_2<RemovedMemberUseCase> removedMemberUseCaseProvider;

  private final f_2<TranslationService> translatorProvider;

  private final f_2<PermissionManager> permissionManagerProvider;

  private final f_2<UserPreferences> sharedPrefsProvider;

  private final f_2<FavouritesManager> areMembersEnabledProvider;

  private final f_2<CastDevicesRepository> castDevicesRepositoryProvider;

  private final f_2<AssetTransaction> transactionProvider;

  private final f_2<z_2<ReceiptManagerBase.PurchaseEvent>> _purchaseEventProvider;

  private final f_2<BouquetController> bouquetControllerProvider;

  private final f_2<ProfileController> profileControllerProvider;

  private final f_2<ProvisionRepository> provisionRepositoryProvider;

  private final f_2<PlaybackStatistics> playbackStatisticsProvider;

  private final f_2<ToolbarIconBinder> componentIconProvider;

  private final f_2<ZenvotoHelper> zenvotoHelperProvider;

  /**
   * Unlike featureLevel, this Integer stays wrapped in A_2 and is passed through without unboxing.
   */
  private final f_2<A_2<Integer>> _badgeEventProvider;

  private final f_2<connectivity.NetworkListener> networkListenerProvider;

  private final f_2<FetchDownloadsUseCase> fetchDownloadsUseCaseProvider;

  /**
   * This provides a boxed Integer, while newInstance takes an int. get() unboxes it, so a provider
   * returning null throws NullPointerException there instead of reaching MainScreenModel.
   */
  private final f_2<Integer> featureLevelProvider;

  private final f_2<DownloadStatisticsManager> downloadStatisticsManagerProvider;

  private final f_2<MsqMarkersController> msqMarkersControllerProvider;

  private final f_2<PlayerStatsRepository> playerStatsRepositoryProvider;

  private final f_2<NpvrManager> npvrManagerProvider;

  /**
   * Private, so instances come only through create(). The constructor, create(), get() and
   * newInstance list the twenty-two dependencies in one order, which must match the
   * MainScreenModel constructor.
   */
  private ScreenFactory(f_2<RemovedMemberUseCase> removedMemberUseCaseProvider,
      f_2<TranslationService> translatorProvider,
      f_2<PermissionManager> permissionManagerProvider,
      f_2<UserPreferences> sharedPrefsProvider,
      f_2<FavouritesManager> areMembersEnabledProvider,
      f_2<CastDevicesRepository> castDevicesRepositoryProvider,
      f_2<AssetTransaction> transactionProvider,
      f_2<z_2<ReceiptManagerBase.PurchaseEvent>> _purchaseEventProvider,
      f_2<BouquetController> bouquetControllerProvider,
      f_2<ProfileController> profileControllerProvider,
      f_2<ProvisionRepository> provisionRepositoryProvider,
      f_2<PlaybackStatistics> playbackStatisticsProvider,
      f_2<ToolbarIconBinder> componentIconProvider,
      f_2<ZenvotoHelper> zenvotoHelperProvider,
      f_2<A_2<Integer>> _badgeEventProvider,
      f_2<connectivity.NetworkListener> networkListenerProvider,
      f_2<FetchDownloadsUseCase> fetchDownloadsUseCaseProvider,
      f_2<Integer> featureLevelProvider,
      f_2<DownloadStatisticsManager> downloadStatisticsManagerProvider,
      f_2<MsqMarkersController> msqMarkersControllerProvider,
      f_2<PlayerStatsRepository> playerStatsRepositoryProvider,
      f_2<NpvrManager> npvrManagerProvider) {
    // Assignments only; no provider is called or checked here.
    this.removedMemberUseCaseProvider = removedMemberUseCaseProvider;
    this.translatorProvider = translatorProvider;
    this.permissionManagerProvider = permissionManagerProvider;
    this.sharedPrefsProvider = sharedPrefsProvider;
    this.areMembersEnabledProvider = areMembersEnabledProvider;
    this.castDevicesRepositoryProvider = castDevicesRepositoryProvider;
    this.transactionProvider = transactionProvider;
    this._purchaseEventProvider = _purchaseEventProvider;
    this.bouquetControllerProvider = bouquetControllerProvider;
    this.profileControllerProvider = profileControllerProvider;
    this.provisionRepositoryProvider = provisionRepositoryProvider;
    this.playbackStatisticsProvider = playbackStatisticsProvider;
    this.componentIconProvider = componentIconProvider;
    this.zenvotoHelperProvider = zenvotoHelperProvider;
    this._badgeEventProvider = _badgeEventProvider;
    this.networkListenerProvider = networkListenerProvider;
    this.fetchDownloadsUseCaseProvider = fetchDownloadsUseCaseProvider;
    this.featureLevelProvider = featureLevelProvider;
    this.downloadStatisticsManagerProvider = downloadStatisticsManagerProvider;
    this.msqMarkersControllerProvider = msqMarkersControllerProvider;
    this.playerStatsRepositoryProvider = playerStatsRepositoryProvider;
    this.npvrManagerProvider = npvrManagerProvider;
  }

  @Override
  public MainScreenModel get() {
    // Resolves all twenty-two providers strictly left to right on every call, so any provider with
    // side effects runs in this order. No instance is kept, so two calls give two models unless
    // the caller caches.
    return newInstance(removedMemberUseCaseProvider.get(), translatorProvider.get(), permissionManagerProvider.get(), sharedPrefsProvider.get(), areMembersEnabledProvider.get(), castDevicesRepositoryProvider.get(), transactionProvider.get(), _purchaseEventProvider.get(), bouquetControllerProvider.get(), profileControllerProvider.get(), provisionRepositoryProvider.get(), playbackStatisticsProvider.get(), componentIconProvider.get(), zenvotoHelperProvider.get(), _badgeEventProvider.get(), networkListenerProvider.get(), fetchDownloadsUseCaseProvider.get(), featureLevelProvider.get(), downloadStatisticsManagerProvider.get(), msqMarkersControllerProvider.get(), playerStatsRepositoryProvider.get(), npvrManagerProvider.get());
  }

  /**
   * Only wraps the providers. A null provider is stored as is and fails only when get()
   * dereferences it.
   */
  public static ScreenFactory create(
      f_2<RemovedMemberUseCase> removedMemberUseCaseProvider,
      f_2<TranslationService> translatorProvider,
      f_2<PermissionManager> permissionManagerProvider,
      f_2<UserPreferences> sharedPrefsProvider,
      f_2<FavouritesManager> areMembersEnabledProvider,
      f_2<CastDevicesRepository> castDevicesRepositoryProvider,
      f_2<AssetTransaction> transactionProvider,
      f_2<z_2<ReceiptManagerBase.PurchaseEvent>> _purchaseEventProvider,
      f_2<BouquetController> bouquetControllerProvider,
      f_2<ProfileController> profileControllerProvider,
      f_2<ProvisionRepository> provisionRepositoryProvider,
      f_2<PlaybackStatistics> playbackStatisticsProvider,
      f_2<ToolbarIconBinder> componentIconProvider,
      f_2<ZenvotoHelper> zenvotoHelperProvider,
      f_2<A_2<Integer>> _badgeEventProvider,
      f_2<connectivity.NetworkListener> networkListenerProvider,
      f_2<FetchDownloadsUseCase> fetchDownloadsUseCaseProvider,
      f_2<Integer> featureLevelProvider,
      f_2<DownloadStatisticsManager> downloadStatisticsManagerProvider,
      f_2<MsqMarkersController> msqMarkersControllerProvider,
      f_2<PlayerStatsRepository> playerStatsRepositoryProvider,
      f_2<NpvrManager> npvrManagerProvider) {
    return new ScreenFactory(removedMemberUseCaseProvider, translatorProvider, permissionManagerProvider, sharedPrefsProvider, areMembersEnabledProvider, castDevicesRepositoryProvider, transactionProvider, _purchaseEventProvider, bouquetControllerProvider, profileControllerProvider, provisionRepositoryProvider, playbackStatisticsProvider, componentIconProvider, zenvotoHelperProvider, _badgeEventProvider, networkListenerProvider, fetchDownloadsUseCaseProvider, featureLevelProvider, downloadStatisticsManagerProvider, msqMarkersControllerProvider, playerStatsRepositoryProvider, npvrManagerProvider);
  }

  /**
   * Builds a MainScreenModel from ready values without providers. featureLevel is already an int
   * here, so any unboxing of a nullable Integer happens at the caller.
   */
  public static MainScreenModel newInstance(RemovedMemberUseCase removedMemberUseCase,
      TranslationService translator, PermissionManager permissionManager, UserPreferences sharedPrefs,
      FavouritesManager areMembersEnabled, CastDevicesRepository castDevicesRepository,
      AssetTransaction transaction, z_2<ReceiptManagerBase.PurchaseEvent> _purchaseEvent,
      BouquetController bouquetController, ProfileController profileController,
      ProvisionRepository provisionRepository, PlaybackStatistics playbackStatistics,
      ToolbarIconBinder componentIcon, ZenvotoHelper zenvotoHelper,
      A_2<Integer> _badgeEvent, connectivity.NetworkListener networkListener,
      FetchDownloadsUseCase fetchDownloadsUseCase, int featureLevel, DownloadStatisticsManager downloadStatisticsManager,
      MsqMarkersController msqMarkersController, PlayerStatsRepository playerStatsRepository,
      NpvrManager npvrManager) {
    // Arguments pass straight through in declaration order. Adding a dependency means adding it in
    // the same position to the fields, constructor, create(), get() and this call.
    return new MainScreenModel(removedMemberUseCase, translator, permissionManager, sharedPrefs, areMembersEnabled, castDevicesRepository, transaction, _purchaseEvent, bouquetController, profileController, provisionRepository, playbackStatistics, componentIcon, zenvotoHelper, _badgeEvent, networkListener, fetchDownloadsUseCase, featureLevel, downloadStatisticsManager, msqMarkersController, playerStatsRepository, npvrManager);
  }
}
