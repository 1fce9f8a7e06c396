/*
 * Wires PlayerViewModel construction for dependency injection: create() stores the providers,
 * get() resolves each one, and newInstance() passes the results to the PlayerViewModel
 * constructor. The final provider fields are the only state, set once by the private constructor
 * and never changed. Several field names do not match the type they supply; for example,
 * devicesListTransactionProvider yields a CacheManager. Argument position in get() and
 * newInstance(), not the field name, therefore decides where each value lands. A factory must come
 * from create() before get() is called.
 */
package app.player;

import logout.LogOutUseCase;

import app.provision.ProvisionRepository;

import app.mapping.DiscoveryDataMapper;

import app.network.NetworkReceiver;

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

import app.data.AssetTransaction;
import app.data.CacheManager;

import app.cast.CastDevicesRepository;

import app.bookmarks.BookmarkManager;

import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;
import fingerprint.FingerprintController;

import app.entitlements.EntitlementsController;

import javax.inject.Provider;
import heartbeat.HeartbeatTokenUseCase;

import java.util.Locale;

/**
 * Builds a new PlayerViewModel on every get(). Only providers are held, so no view model or
 * dependency is cached here, and whether a dependency is shared across view models depends on what
 * its provider returns.
 */
public final class PlayerViewModelFactory implements Provider<PlayerViewModel> {
  /**
   * Field declarations follow the same order as get()'s arguments and newInstance()'s parameters.
   * Keeping all of them aligned makes it possible to check by position that every provider reaches
   * the intended PlayerViewModel argument.
   */
  private final Provider<PlayerTransaction> playerTransactionProvider;

  private final Provider<ConnectivityManager> connectivityManagerProvider;

  private final Provider<BookmarkManager> bookmarkManagerProvider;

  private final Provider<AssetDataCollector> assetDataCollectorProvider;

  /**
   * Supplies a ParentalGuard, passed fifth as parentalPinChecker.
   */
  private final Provider<ParentalGuard> parentalPinCheckerProvider;

  /**
   * Supplies a CacheManager, which goes in sixth as the devicesListTransaction parameter. Match it
   * by that position and type.
   */
  private final Provider<CacheManager> devicesListTransactionProvider;

  /**
   * Supplies an AssetTransaction, passed seventh as transaction. It is a different type from the
   * PlayerTransaction that goes first.
   */
  private final Provider<AssetTransaction> transactionProvider;

  private final Provider<LogOutUseCase> logOutUseCaseProvider;

  private final Provider<FingerprintController> fingerprintControllerProvider;

  /**
   * Supplies a ConfigSource, passed tenth as flavorConstants.
   */
  private final Provider<ConfigSource> flavorConstantsProvider;

  /**
   * Supplies a FavouriteRepository, passed as favouritesManager.
   */
  private final Provider<FavouriteRepository> favouritesManagerProvider;

  private final Provider<PermissionManager> permissionManagerProvider;

  /**
   * The value must be a MutableStateFlow<AssetMediaUrl>; a read-only StateFlow would not
   * type-check. PlayerViewModel receives, as _mediaUrlStateFlow, a flow it can write to.
   */
  private final Provider<MutableStateFlow<AssetMediaUrl>> _mediaUrlStateFlowProvider;

  private final Provider<MediaParametersFactory> mediaParametersFactoryProvider;

  /**
   * Supplies a DiscoveryDataMapper, passed as assetLabelsMapper.
   */
  private final Provider<DiscoveryDataMapper> assetLabelsMapperProvider;

  private final Provider<HeartbeatTokenUseCase> heartbeatTokenUseCaseProvider;

  /**
   * Supplies a DebugAdapter, passed as debugViewAdapter.
   */
  private final Provider<DebugAdapter> debugViewAdapterProvider;

  private final Provider<NetworkReceiver> networkReceiverProvider;

  private final Provider<ProvisionRepository> provisionRepositoryProvider;

  private final Provider<PipCloseEvent> pipCloseEventProvider;

  private final Provider<EntitlementsController> entitlementsControllerProvider;

  /**
   * Supplies a read-only StateFlow<Locale>. Because a StateFlow always holds a current value,
   * PlayerViewModel can read a Locale from it immediately.
   */
  private final Provider<StateFlow<Locale>> preferredLocaleProvider;

  private final Provider<CastDevicesRepository> castDevicesRepositoryProvider;

  /**
   * Supplies an AppStateEvent, passed as _appStateEvent, the twenty-fourth argument.
   */
  private final Provider<AppStateEvent> _appStateEventProvider;

  /**
   * Supplies a ProcessResumed object rather than a Boolean, so get() does no unboxing for it.
   */
  private final Provider<ProcessResumed> isProcessResumedProvider;

  /**
   * Last provider; its UserPreferences value becomes the final argument, sharedPrefs.
   */
  private final Provider<UserPreferences> sharedPrefsProvider;

  /**
   * Private, so factories come only from create(). No provider is called or null-checked here, so
   * a null provider surfaces as a NullPointerException on the first get(), not at construction.
   */
  private PlayerViewModelFactory(Provider<PlayerTransaction> playerTransactionProvider,
      Provider<ConnectivityManager> connectivityManagerProvider,
      Provider<BookmarkManager> bookmarkManagerProvider,
      Provider<AssetDataCollector> assetDataCollectorProvider,
      Provider<ParentalGuard> parentalPinCheckerProvider,
      Provider<CacheManager> devicesListTransactionProvider,
      Provider<AssetTransaction> transactionProvider,
      Provider<LogOutUseCase> logOutUseCaseProvider,
      Provider<FingerprintController> fingerprintControllerProvider,
      Provider<ConfigSource> flavorConstantsProvider,
      Provider<FavouriteRepository> favouritesManagerProvider,
      Provider<PermissionManager> permissionManagerProvider,
      Provider<MutableStateFlow<AssetMediaUrl>> _mediaUrlStateFlowProvider,
      Provider<MediaParametersFactory> mediaParametersFactoryProvider,
      Provider<DiscoveryDataMapper> assetLabelsMapperProvider,
      Provider<HeartbeatTokenUseCase> heartbeatTokenUseCaseProvider,
      Provider<DebugAdapter> debugViewAdapterProvider,
      Provider<NetworkReceiver> networkReceiverProvider,
      Provider<ProvisionRepository> provisionRepositoryProvider,
      Provider<PipCloseEvent> pipCloseEventProvider,
      Provider<EntitlementsController> entitlementsControllerProvider,
      Provider<StateFlow<Locale>> preferredLocaleProvider,
      Provider<CastDevicesRepository> castDevicesRepositoryProvider,
      Provider<AppStateEvent> _appStateEventProvider,
      Provider<ProcessResumed> isProcessResumedProvider,
      Provider<UserPreferences> sharedPrefsProvider) {
    // Each assignment copies one parameter into the final field of the same name. None may be
    // skipped, since get() dereferences all 26 fields.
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
   * Forwards its 26 providers unchanged and in order to the private constructor. Each call returns
   * a separate factory, and no provider is invoked until get() runs.
   */
  public static PlayerViewModelFactory create(
      Provider<PlayerTransaction> playerTransactionProvider,
      Provider<ConnectivityManager> connectivityManagerProvider,
      Provider<BookmarkManager> bookmarkManagerProvider,
      Provider<AssetDataCollector> assetDataCollectorProvider,
      Provider<ParentalGuard> parentalPinCheckerProvider,
      Provider<CacheManager> devicesListTransactionProvider,
      Provider<AssetTransaction> transactionProvider,
      Provider<LogOutUseCase> logOutUseCaseProvider,
      Provider<FingerprintController> fingerprintControllerProvider,
      Provider<ConfigSource> flavorConstantsProvider,
      Provider<FavouriteRepository> favouritesManagerProvider,
      Provider<PermissionManager> permissionManagerProvider,
      Provider<MutableStateFlow<AssetMediaUrl>> _mediaUrlStateFlowProvider,
      Provider<MediaParametersFactory> mediaParametersFactoryProvider,
      Provider<DiscoveryDataMapper> assetLabelsMapperProvider,
      Provider<HeartbeatTokenUseCase> heartbeatTokenUseCaseProvider,
      Provider<DebugAdapter> debugViewAdapterProvider,
      Provider<NetworkReceiver> networkReceiverProvider,
      Provider<ProvisionRepository> provisionRepositoryProvider,
      Provider<PipCloseEvent> pipCloseEventProvider,
      Provider<EntitlementsController> entitlementsControllerProvider,
      Provider<StateFlow<Locale>> preferredLocaleProvider,
      Provider<CastDevicesRepository> castDevicesRepositoryProvider,
      Provider<AppStateEvent> _appStateEventProvider,
      Provider<ProcessResumed> isProcessResumedProvider,
      Provider<UserPreferences> sharedPrefsProvider) {
    return new PlayerViewModelFactory(playerTransactionProvider, connectivityManagerProvider, bookmarkManagerProvider, assetDataCollectorProvider, parentalPinCheckerProvider, devicesListTransactionProvider, transactionProvider, logOutUseCaseProvider, fingerprintControllerProvider, flavorConstantsProvider, favouritesManagerProvider, permissionManagerProvider, _mediaUrlStateFlowProvider, mediaParametersFactoryProvider, assetLabelsMapperProvider, heartbeatTokenUseCaseProvider, debugViewAdapterProvider, networkReceiverProvider, provisionRepositoryProvider, pipCloseEventProvider, entitlementsControllerProvider, preferredLocaleProvider, castDevicesRepositoryProvider, _appStateEventProvider, isProcessResumedProvider, sharedPrefsProvider);
  }

  /**
   * Passes arguments to PlayerViewModel unchanged and in the same order, and is usable
   * without any provider when the dependencies are already resolved. All 26 parameter types
   * differ, so reordering an argument fails to compile rather than wiring the wrong dependency.
   */
  public static PlayerViewModel newInstance(PlayerTransaction playerTransaction,
      ConnectivityManager connectivityManager, BookmarkManager bookmarkManager,
      AssetDataCollector assetDataCollector, ParentalGuard parentalPinChecker,
      CacheManager devicesListTransaction, AssetTransaction transaction,
      LogOutUseCase logOutUseCase, FingerprintController fingerprintController,
      ConfigSource flavorConstants, FavouriteRepository favouritesManager,
      PermissionManager permissionManager, MutableStateFlow<AssetMediaUrl> _mediaUrlStateFlow,
      MediaParametersFactory mediaParametersFactory, DiscoveryDataMapper assetLabelsMapper,
      HeartbeatTokenUseCase heartbeatTokenUseCase, DebugAdapter debugViewAdapter,
      NetworkReceiver networkReceiver, ProvisionRepository provisionRepository,
      PipCloseEvent pipCloseEvent, EntitlementsController entitlementsController,
      StateFlow<Locale> preferredLocale, CastDevicesRepository castDevicesRepository,
      AppStateEvent _appStateEvent, ProcessResumed isProcessResumed, UserPreferences sharedPrefs) {
    // Constructs a new PlayerViewModel on every call and keeps no reference to it. Two calls with
    // identical arguments yield distinct view models that share whatever argument objects were
    // passed in.
    return new PlayerViewModel(playerTransaction, connectivityManager, bookmarkManager, assetDataCollector, parentalPinChecker, devicesListTransaction, transaction, logOutUseCase, fingerprintController, flavorConstants, favouritesManager, permissionManager, _mediaUrlStateFlow, mediaParametersFactory, assetLabelsMapper, heartbeatTokenUseCase, debugViewAdapter, networkReceiver, provisionRepository, pipCloseEvent, entitlementsController, preferredLocale, castDevicesRepository, _appStateEvent, isProcessResumed, sharedPrefs);
  }

  /**
   * Fulfils javax.inject.Provider, so code that asks for a Provider<PlayerViewModel> can be given
   * this factory. Every request repeats all 26 provider lookups instead of reusing earlier
   * results.
   */
  @Override
  public PlayerViewModel get() {
    // Java evaluates these 26 arguments left to right, so each get() calls every provider exactly
    // once, in this order. A provider that throws stops the call before PlayerViewModel is
    // constructed, after the providers earlier in the list have already run.
    return newInstance(playerTransactionProvider.get(), connectivityManagerProvider.get(), bookmarkManagerProvider.get(), assetDataCollectorProvider.get(), parentalPinCheckerProvider.get(), devicesListTransactionProvider.get(), transactionProvider.get(), logOutUseCaseProvider.get(), fingerprintControllerProvider.get(), flavorConstantsProvider.get(), favouritesManagerProvider.get(), permissionManagerProvider.get(), _mediaUrlStateFlowProvider.get(), mediaParametersFactoryProvider.get(), assetLabelsMapperProvider.get(), heartbeatTokenUseCaseProvider.get(), debugViewAdapterProvider.get(), networkReceiverProvider.get(), provisionRepositoryProvider.get(), pipCloseEventProvider.get(), entitlementsControllerProvider.get(), preferredLocaleProvider.get(), castDevicesRepositoryProvider.get(), _appStateEventProvider.get(), isProcessResumedProvider.get(), sharedPrefsProvider.get());
  }
}
