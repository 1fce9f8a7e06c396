package app.player;

import logout.LogOutUseCase;

import provision.ProvisionRepository;

import mapper.DiscoveryDataMapper;

import network.NetworkReceiver;

import android.net.ConnectivityManager;

import app.api.PlayerTransaction;

import app.config.ConfigSource;

import app.core.PermissionManager;

import app.dialogs.AssetDataCollector;
import app.dialogs.PipCloseEvent;
import app.dialogs.ProcessResumed;

import app.di.members.AppStateEvent;

import app.favourites.FavouriteRepository;

import app.vallenor.ParentalGuard;

import app.property.DebugAdapter;

import app.settings.store.UserPreferences;

import app.norvator.tv.norvator.model.player.AssetMediaUrl;
import app.norvator.tv.norvator.model.player.MediaParametersFactory;

import transaction.AssetTransaction;
import transaction.CacheManager;

import cast.CastDevicesRepository;

import bookmark.BookmarkManager;

import N6.A_2;
import N6.O_2;

import fingerprint.FingerprintController;

import entitlement.EntitlementsController;

import T5.f_2;

import heartbeat.HeartbeatTokenUseCase;

import java.util.Locale;

/**
 * Builds a new RecordingsController on every get(). Only providers are held, so no controller or
 * dependency is cached here, and whether a dependency is shared across controllers depends on what
 * its provider returns.
 */
public final class PlayerViewModelFactory implements f_2<RecordingsController> {
  private final f_2<PlayerTransaction> playerTransactionProvider;

  private final f_2<ConnectivityManager> connectivityManagerProvider;

  private final f_2<BookmarkManager> bookmarkManagerProvider;

  private final f_2<AssetDataCollector> assetDataCollectorProvider;

  /**
   * Field names follow newInstance's parameter names, not the types. This one supplies a
   * ParentalGuard, devicesListTransactionProvider a CacheManager, flavorConstantsProvider a
   * ConfigSource and favouritesManagerProvider a FavouriteRepository.
   */
  private final f_2<ParentalGuard> parentalPinCheckerProvider;

  private final f_2<CacheManager> devicesListTransactionProvider;

  private final f_2<AssetTransaction> transactionProvider;

  private final f_2<LogOutUseCase> logOutUseCaseProvider;

  private final f_2<FingerprintController> fingerprintControllerProvider;

  private final f_2<ConfigSource> flavorConstantsProvider;

  private final f_2<FavouriteRepository> favouritesManagerProvider;

  private final f_2<PermissionManager> permissionManagerProvider;

  private final f_2<A_2<AssetMediaUrl>> _mediaUrlStateFlowProvider;

  private final f_2<MediaParametersFactory> mediaParametersFactoryProvider;

  /**
   * Supplies a DiscoveryDataMapper, passed on as assetLabelsMapper.
   */
  private final f_2<DiscoveryDataMapper> assetLabelsMapperProvider;

  private final f_2<HeartbeatTokenUseCase> heartbeatTokenUseCaseProvider;

  /**
   * Supplies a DebugAdapter, passed on as debugViewAdapter. PlayerActivityInjector sets the
   * activity's own DebugAdapter field separately.
   */
  private final f_2<DebugAdapter> debugViewAdapterProvider;

  private final f_2<NetworkReceiver> networkReceiverProvider;

  private final f_2<ProvisionRepository> provisionRepositoryProvider;

  private final f_2<PipCloseEvent> pipCloseEventProvider;

  private final f_2<EntitlementsController> entitlementsControllerProvider;

  private final f_2<O_2<Locale>> preferredLocaleProvider;

  private final f_2<CastDevicesRepository> castDevicesRepositoryProvider;

  private final f_2<AppStateEvent> _appStateEventProvider;

  /**
   * Supplies a ProcessResumed, passed on as isProcessResumed; despite the is- prefix it is not a
   * boolean.
   */
  private final f_2<ProcessResumed> isProcessResumedProvider;

  /**
   * PlayerActivityInjector.setSharedPrefs sets UserPreferences on PlayerActivity separately; this
   * provider feeds only the controller.
   */
  private final f_2<UserPreferences> sharedPrefsProvider;

  /**
   * Private, so instances come only from create().
   */
  private PlayerViewModelFactory(f_2<PlayerTransaction> playerTransactionProvider,
      f_2<ConnectivityManager> connectivityManagerProvider,
      f_2<BookmarkManager> bookmarkManagerProvider,
      f_2<AssetDataCollector> assetDataCollectorProvider,
      f_2<ParentalGuard> parentalPinCheckerProvider,
      f_2<CacheManager> devicesListTransactionProvider,
      f_2<AssetTransaction> transactionProvider,
      f_2<LogOutUseCase> logOutUseCaseProvider,
      f_2<FingerprintController> fingerprintControllerProvider,
      f_2<ConfigSource> flavorConstantsProvider,
      f_2<FavouriteRepository> favouritesManagerProvider,
      f_2<PermissionManager> permissionManagerProvider,
      f_2<A_2<AssetMediaUrl>> _mediaUrlStateFlowProvider,
      f_2<MediaParametersFactory> mediaParametersFactoryProvider,
      f_2<DiscoveryDataMapper> assetLabelsMapperProvider,
      f_2<HeartbeatTokenUseCase> heartbeatTokenUseCaseProvider,
      f_2<DebugAdapter> debugViewAdapterProvider,
      f_2<NetworkReceiver> networkReceiverProvider,
      f_2<ProvisionRepository> provisionRepositoryProvider,
      f_2<PipCloseEvent> pipCloseEventProvider,
      f_2<EntitlementsController> entitlementsControllerProvider,
      f_2<O_2<Locale>> preferredLocaleProvider,
      f_2<CastDevicesRepository> castDevicesRepositoryProvider,
      f_2<AppStateEvent> _appStateEventProvider,
      f_2<ProcessResumed> isProcessResumedProvider,
      f_2<UserPreferences> sharedPrefsProvider) {
    this.playerTransactionProvider = playerTransactionProvider;
    this.connectivityManagerProvider = connectivityManagerProvider;
    this.bookmarkManagerProvider = bookmarkManagerProvider;
    this.assetDataCollectorProvider = assetDataCollectorProvider;
    this.parentalPinCheckerProvider = parentalPinCheckerProvider;
    this.devicesListTransactionProvider = devicesListTransactionProvider;
    this.transactionProvider = transactionProvider;
    this.logOutUseCaseProvider = logOutUseCaseProvider;
    this.fingerprintControllerProvider = fingerprintControllerProvider;
    this.flavorConstantsProvider = flavorConstantsProvider;
    this.favouritesManagerProvider = favouritesManagerProvider;
    this.permissionManagerProvider = permissionManagerProvider;
    this._mediaUrlStateFlowProvider = _mediaUrlStateFlowProvider;
    this.mediaParametersFactoryProvider = mediaParametersFactoryProvider;
    this.assetLabelsMapperProvider = assetLabelsMapperProvider;
    this.heartbeatTokenUseCaseProvider = heartbeatTokenUseCaseProvider;
    this.debugViewAdapterProvider = debugViewAdapterProvider;
    this.networkReceiverProvider = networkReceiverProvider;
    this.provisionRepositoryProvider = provisionRepositoryProvider;
    this.pipCloseEventProvider = pipCloseEventProvider;
    this.entitlementsControllerProvider = entitlementsControllerProvider;
    this.preferredLocaleProvider = preferredLocaleProvider;
    this.castDevicesRepositoryProvider = castDevicesRepositoryProvider;
    this._appStateEventProvider = _appStateEventProvider;
    this.isProcessResumedProvider = isProcessResumedProvider;
    this.sharedPrefsProvider = sharedPrefsProvider;
  }

  /**
   * Only wraps the providers and calls none of them, so an unavailable dependency surfaces at the
   * first get(), not here. The parameter order must match the constructor's and newInstance's.
   */
  public static PlayerViewModelFactory create(
      f_2<PlayerTransaction> playerTransactionProvider,
      f_2<ConnectivityManager> connectivityManagerProvider,
      f_2<BookmarkManager> bookmarkManagerProvider,
      f_2<AssetDataCollector> assetDataCollectorProvider,
      f_2<ParentalGuard> parentalPinCheckerProvider,
      f_2<CacheManager> devicesListTransactionProvider,
      f_2<AssetTransaction> transactionProvider,
      f_2<LogOutUseCase> logOutUseCaseProvider,
      f_2<FingerprintController> fingerprintControllerProvider,
      f_2<ConfigSource> flavorConstantsProvider,
      f_2<FavouriteRepository> favouritesManagerProvider,
      f_2<PermissionManager> permissionManagerProvider,
      f_2<A_2<AssetMediaUrl>> _mediaUrlStateFlowProvider,
      f_2<MediaParametersFactory> mediaParametersFactoryProvider,
      f_2<DiscoveryDataMapper> assetLabelsMapperProvider,
      f_2<HeartbeatTokenUseCase> heartbeatTokenUseCaseProvider,
      f_2<DebugAdapter> debugViewAdapterProvider,
      f_2<NetworkReceiver> networkReceiverProvider,
      f_2<ProvisionRepository> provisionRepositoryProvider,
      f_2<PipCloseEvent> pipCloseEventProvider,
      f_2<EntitlementsController> entitlementsControllerProvider,
      f_2<O_2<Locale>> preferredLocaleProvider,
      f_2<CastDevicesRepository> castDevicesRepositoryProvider,
      f_2<AppStateEvent> _appStateEventProvider,
      f_2<ProcessResumed> isProcessResumedProvider,
      f_2<UserPreferences> sharedPrefsProvider) {
    return new PlayerViewModelFactory(playerTransactionProvider, connectivityManagerProvider, bookmarkManagerProvider, assetDataCollectorProvider, parentalPinCheckerProvider, devicesListTransactionProvider, transactionProvider, logOutUseCaseProvider, fingerprintControllerProvider, flavorConstantsProvider, favouritesManagerProvider, permissionManagerProvider, _mediaUrlStateFlowProvider, mediaParametersFactoryProvider, assetLabelsMapperProvider, heartbeatTokenUseCaseProvider, debugViewAdapterProvider, networkReceiverProvider, provisionRepositoryProvider, pipCloseEventProvider, entitlementsControllerProvider, preferredLocaleProvider, castDevicesRepositoryProvider, _appStateEventProvider, isProcessResumedProvider, sharedPrefsProvider);
  }

  /**
   * Passes arguments to RecordingsController unchanged and in the same order, and is usable
   * without any provider when the dependencies are already resolved. All 26 parameter types
   * differ, so reordering an argument fails to compile rather than wiring the wrong dependency.
   */
  public static RecordingsController newInstance(PlayerTransaction playerTransaction,
      ConnectivityManager connectivityManager, BookmarkManager bookmarkManager,
      AssetDataCollector assetDataCollector, ParentalGuard parentalPinChecker,
      CacheManager devicesListTransaction, AssetTransaction transaction,
      LogOutUseCase logOutUseCase, FingerprintController fingerprintController,
      ConfigSource flavorConstants, FavouriteRepository favouritesManager,
      PermissionManager permissionManager, A_2<AssetMediaUrl> _mediaUrlStateFlow,
      MediaParametersFactory mediaParametersFactory, DiscoveryDataMapper assetLabelsMapper,
      HeartbeatTokenUseCase heartbeatTokenUseCase, DebugAdapter debugViewAdapter,
      NetworkReceiver networkReceiver, ProvisionRepository provisionRepository,
      PipCloseEvent pipCloseEvent, EntitlementsController entitlementsController,
      O_2<Locale> preferredLocale, CastDevicesRepository castDevicesRepository,
      AppStateEvent _appStateEvent, ProcessResumed isProcessResumed, UserPreferences sharedPrefs) {
    return new RecordingsController(playerTransaction, connectivityManager, bookmarkManager, assetDataCollector, parentalPinChecker, devicesListTransaction, transaction, logOutUseCase, fingerprintController, flavorConstants, favouritesManager, permissionManager, _mediaUrlStateFlow, mediaParametersFactory, assetLabelsMapper, heartbeatTokenUseCase, debugViewAdapter, networkReceiver, provisionRepository, pipCloseEvent, entitlementsController, preferredLocale, castDevicesRepository, _appStateEvent, isProcessResumed, sharedPrefs);
  }

  @Override
  public RecordingsController get() {
    // Java evaluates these 26 arguments left to right, so each get() calls every provider exactly
    // once, in this order. A provider that throws stops the call before RecordingsController is
    // constructed, after the providers earlier in the list have already run.
    return newInstance(playerTransactionProvider.get(), connectivityManagerProvider.get(), bookmarkManagerProvider.get(), assetDataCollectorProvider.get(), parentalPinCheckerProvider.get(), devicesListTransactionProvider.get(), transactionProvider.get(), logOutUseCaseProvider.get(), fingerprintControllerProvider.get(), flavorConstantsProvider.get(), favouritesManagerProvider.get(), permissionManagerProvider.get(), _mediaUrlStateFlowProvider.get(), mediaParametersFactoryProvider.get(), assetLabelsMapperProvider.get(), heartbeatTokenUseCaseProvider.get(), debugViewAdapterProvider.get(), networkReceiverProvider.get(), provisionRepositoryProvider.get(), pipCloseEventProvider.get(), entitlementsControllerProvider.get(), preferredLocaleProvider.get(), castDevicesRepositoryProvider.get(), _appStateEventProvider.get(), isProcessResumedProvider.get(), sharedPrefsProvider.get());
  }
}
