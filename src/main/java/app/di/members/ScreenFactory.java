/*
 * Assembles a MainScreenModel from twenty-two dependencies, each supplied through its own
 * Provider. create stores the providers in a new factory, get() resolves every provider and
 * forwards the results to newInstance, and newInstance passes them unchanged to the
 * MainScreenModel constructor. The same argument order appears in the constructor, create, get,
 * newInstance and the model's constructor, so adding or moving a dependency means editing all five
 * together. The factory holds only providers and no model, so each get() call produces a separate
 * MainScreenModel.
 */
package app.di.members;

import app.settings.store.UserPreferences;

import app.zenvoto.EmarsysHelper;

import app.npvr.NpvrManager;

import app.members.RemovedMemberUseCase;

import member.FavouritesManager;

import controller.MsqMarkersController;
import controllers.ProfileController;
import controllers.BouquetController;

import javax.inject.Provider;
import app.core.PermissionManager;
import app.core.TranslationService;

import app.cast.CastDevicesRepository;

import app.toolbar.ToolbarIconBinder;

import app.data.AssetTransaction;

import kotlinx.coroutines.flow.MutableSharedFlow;
import kotlinx.coroutines.flow.MutableStateFlow;
import billing.ReceiptManagerBase;

import app.provision.ProvisionRepository;

import app.playerstats.PlayerStatsRepository;

import app.playback.PlaybackStatistics;

import app.download.usecase.FetchDownloadsUseCase;

import analytics.DownloadStatisticsManager;

/**
 * A creator of {@link MainScreenModel}.
 */
public final class ScreenFactory implements Provider<MainScreenModel> {
  private final Provider<RemovedMemberUseCase> removedMemberUseCaseProvider;

  private final Provider<TranslationService> translatorProvider;

  private final Provider<PermissionManager> permissionManagerProvider;

  private final Provider<UserPreferences> sharedPrefsProvider;

  /**
   * The field and its parameter are named areMembersEnabled, but they carry a FavouritesManager,
   * and get() passes that object into the matching position of newInstance.
   */
  private final Provider<FavouritesManager> areMembersEnabledProvider;

  private final Provider<CastDevicesRepository> castDevicesRepositoryProvider;

  private final Provider<AssetTransaction> transactionProvider;

  /**
   * The model receives the same MutableSharedFlow object that this provider returns, because
   * nothing in this class copies or wraps it.
   */
  private final Provider<MutableSharedFlow<ReceiptManagerBase.PurchaseEvent>> _purchaseEventProvider;

  private final Provider<BouquetController> bouquetControllerProvider;

  private final Provider<ProfileController> profileControllerProvider;

  private final Provider<ProvisionRepository> provisionRepositoryProvider;

  private final Provider<PlaybackStatistics> playbackStatisticsProvider;

  private final Provider<ToolbarIconBinder> componentIconProvider;

  private final Provider<EmarsysHelper> emarsysHelperProvider;

  /**
   * Unlike featureLevel, this Integer stays wrapped in MutableStateFlow and is passed through without unboxing.
   */
  private final Provider<MutableStateFlow<Integer>> _badgeEventProvider;

  /**
   * This is the one dependency written with its fully qualified type,
   * connectivity.NetworkListener, because the class is not imported here.
   */
  private final Provider<connectivity.NetworkListener> networkListenerProvider;

  private final Provider<FetchDownloadsUseCase> fetchDownloadsUseCaseProvider;

  /**
   * get() unboxes the Integer from this provider to the int parameter of newInstance, so a null
   * from this provider throws NullPointerException before any model is built.
   */
  private final Provider<Integer> featureLevelProvider;

  private final Provider<DownloadStatisticsManager> downloadStatisticsManagerProvider;

  private final Provider<MsqMarkersController> msqMarkersControllerProvider;

  private final Provider<PlayerStatsRepository> playerStatsRepositoryProvider;

  private final Provider<NpvrManager> npvrManagerProvider;

  /**
   * Private, so instances come only from create. It stores the providers without calling any of
   * them, which means building the factory never constructs a dependency.
   */
  private ScreenFactory(Provider<RemovedMemberUseCase> removedMemberUseCaseProvider,
      Provider<TranslationService> translatorProvider,
      Provider<PermissionManager> permissionManagerProvider,
      Provider<UserPreferences> sharedPrefsProvider,
      Provider<FavouritesManager> areMembersEnabledProvider,
      Provider<CastDevicesRepository> castDevicesRepositoryProvider,
      Provider<AssetTransaction> transactionProvider,
      Provider<MutableSharedFlow<ReceiptManagerBase.PurchaseEvent>> _purchaseEventProvider,
      Provider<BouquetController> bouquetControllerProvider,
      Provider<ProfileController> profileControllerProvider,
      Provider<ProvisionRepository> provisionRepositoryProvider,
      Provider<PlaybackStatistics> playbackStatisticsProvider,
      Provider<ToolbarIconBinder> componentIconProvider,
      Provider<EmarsysHelper> emarsysHelperProvider,
      Provider<MutableStateFlow<Integer>> _badgeEventProvider,
      Provider<connectivity.NetworkListener> networkListenerProvider,
      Provider<FetchDownloadsUseCase> fetchDownloadsUseCaseProvider,
      Provider<Integer> featureLevelProvider,
      Provider<DownloadStatisticsManager> downloadStatisticsManagerProvider,
      Provider<MsqMarkersController> msqMarkersControllerProvider,
      Provider<PlayerStatsRepository> playerStatsRepositoryProvider,
      Provider<NpvrManager> npvrManagerProvider) {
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
    this.emarsysHelperProvider = emarsysHelperProvider;
    this._badgeEventProvider = _badgeEventProvider;
    this.networkListenerProvider = networkListenerProvider;
    this.fetchDownloadsUseCaseProvider = fetchDownloadsUseCaseProvider;
    this.featureLevelProvider = featureLevelProvider;
    this.downloadStatisticsManagerProvider = downloadStatisticsManagerProvider;
    this.msqMarkersControllerProvider = msqMarkersControllerProvider;
    this.playerStatsRepositoryProvider = playerStatsRepositoryProvider;
    this.npvrManagerProvider = npvrManagerProvider;
  }

  /**
   * Java evaluates the arguments left to right, so the providers are queried in field order, from
   * removedMemberUseCaseProvider to npvrManagerProvider. If one throws, the later ones are not
   * called and no model is built. Whether two get() calls share dependency objects depends on each
   * provider, but each call always creates a new MainScreenModel.
   */
  @Override
  public MainScreenModel get() {
    return newInstance(removedMemberUseCaseProvider.get(), translatorProvider.get(), permissionManagerProvider.get(), sharedPrefsProvider.get(), areMembersEnabledProvider.get(), castDevicesRepositoryProvider.get(), transactionProvider.get(), _purchaseEventProvider.get(), bouquetControllerProvider.get(), profileControllerProvider.get(), provisionRepositoryProvider.get(), playbackStatisticsProvider.get(), componentIconProvider.get(), emarsysHelperProvider.get(), _badgeEventProvider.get(), networkListenerProvider.get(), fetchDownloadsUseCaseProvider.get(), featureLevelProvider.get(), downloadStatisticsManagerProvider.get(), msqMarkersControllerProvider.get(), playerStatsRepositoryProvider.get(), npvrManagerProvider.get());
  }

  /**
   * This is the static entry point that stands in for the private constructor. It passes every
   * provider through in the same order and checks none of them for null, so a missing provider
   * fails only later, when get() calls it.
   */
  public static ScreenFactory create(
      Provider<RemovedMemberUseCase> removedMemberUseCaseProvider,
      Provider<TranslationService> translatorProvider,
      Provider<PermissionManager> permissionManagerProvider,
      Provider<UserPreferences> sharedPrefsProvider,
      Provider<FavouritesManager> areMembersEnabledProvider,
      Provider<CastDevicesRepository> castDevicesRepositoryProvider,
      Provider<AssetTransaction> transactionProvider,
      Provider<MutableSharedFlow<ReceiptManagerBase.PurchaseEvent>> _purchaseEventProvider,
      Provider<BouquetController> bouquetControllerProvider,
      Provider<ProfileController> profileControllerProvider,
      Provider<ProvisionRepository> provisionRepositoryProvider,
      Provider<PlaybackStatistics> playbackStatisticsProvider,
      Provider<ToolbarIconBinder> componentIconProvider,
      Provider<EmarsysHelper> emarsysHelperProvider,
      Provider<MutableStateFlow<Integer>> _badgeEventProvider,
      Provider<connectivity.NetworkListener> networkListenerProvider,
      Provider<FetchDownloadsUseCase> fetchDownloadsUseCaseProvider,
      Provider<Integer> featureLevelProvider,
      Provider<DownloadStatisticsManager> downloadStatisticsManagerProvider,
      Provider<MsqMarkersController> msqMarkersControllerProvider,
      Provider<PlayerStatsRepository> playerStatsRepositoryProvider,
      Provider<NpvrManager> npvrManagerProvider) {
    return new ScreenFactory(removedMemberUseCaseProvider, translatorProvider, permissionManagerProvider, sharedPrefsProvider, areMembersEnabledProvider, castDevicesRepositoryProvider, transactionProvider, _purchaseEventProvider, bouquetControllerProvider, profileControllerProvider, provisionRepositoryProvider, playbackStatisticsProvider, componentIconProvider, emarsysHelperProvider, _badgeEventProvider, networkListenerProvider, fetchDownloadsUseCaseProvider, featureLevelProvider, downloadStatisticsManagerProvider, msqMarkersControllerProvider, playerStatsRepositoryProvider, npvrManagerProvider);
  }

  /**
   * Builds the model from values that are already resolved, without touching any provider, so code
   * that already holds the objects can skip the factory. featureLevel is a primitive int here, so
   * callers cannot pass null for it. Every other argument, including null, is forwarded exactly as
   * given.
   */
  public static MainScreenModel newInstance(RemovedMemberUseCase removedMemberUseCase,
      TranslationService translator, PermissionManager permissionManager, UserPreferences sharedPrefs,
      FavouritesManager areMembersEnabled, CastDevicesRepository castDevicesRepository,
      AssetTransaction transaction, MutableSharedFlow<ReceiptManagerBase.PurchaseEvent> _purchaseEvent,
      BouquetController bouquetController, ProfileController profileController,
      ProvisionRepository provisionRepository, PlaybackStatistics playbackStatistics,
      ToolbarIconBinder componentIcon, EmarsysHelper emarsysHelper,
      MutableStateFlow<Integer> _badgeEvent, connectivity.NetworkListener networkListener,
      FetchDownloadsUseCase fetchDownloadsUseCase, int featureLevel, DownloadStatisticsManager downloadStatisticsManager,
      MsqMarkersController msqMarkersController, PlayerStatsRepository playerStatsRepository,
      NpvrManager npvrManager) {
    return new MainScreenModel(removedMemberUseCase, translator, permissionManager, sharedPrefs, areMembersEnabled, castDevicesRepository, transaction, _purchaseEvent, bouquetController, profileController, provisionRepository, playbackStatistics, componentIcon, emarsysHelper, _badgeEvent, networkListener, fetchDownloadsUseCase, featureLevel, downloadStatisticsManager, msqMarkersController, playerStatsRepository, npvrManager);
  }
}
