/*
 * Supplies GuideViewModel instances to a javax.inject Provider-based graph. create() captures
 * thirteen providers in final fields. Each get() resolves all of them and passes the results
 * through newInstance() to the GuideViewModel constructor. newInstance() can also be called with
 * ready-made dependencies, which is how ViewModelFactory in this document builds the guide view
 * model without any providers. The only state is the set of provider references, fixed at
 * construction.
 */
package app.di.tvguide;

import app.npvr.NpvrManager;

import app.mapping.AssetLabelsProvider;

import kotlinx.coroutines.flow.StateFlow;
import controllers.BouquetController;
import app.entitlements.EntitlementsController;
import controllers.EpgController;
import controllers.RecordingsController;
import controllers.RemindersController;

import javax.inject.Provider;
import app.config.ConfigSource;

import app.favourites.FavouriteRepository;

import app.settings.store.BroadcastIntentMap;
import app.settings.store.UserPreferences;

import app.data.AssetTransaction;

import java.util.Locale;

/**
 * Builds a new GuideViewModel on every get() and keeps no instance, so any sharing between callers
 * has to come from the providers themselves.
 */
public final class GuideViewModelFactory implements Provider<GuideViewModel> {
  /**
   * Supplies the AssetTransaction that get() passes first to newInstance() and on to
   * GuideViewModel.
   */
  private final Provider<AssetTransaction> tvApiTransactionProvider;

  private final Provider<BouquetController> bouquetControllerProvider;

  /**
   * Supplies the EpgController. The ViewModelFactory path bypasses it and builds a new
   * EpgController over the component's AssetTransaction for each view model.
   */
  private final Provider<EpgController> epgControllerProvider;

  private final Provider<EntitlementsController> entitlementsControllerProvider;

  /**
   * Supplies the RecordingsController. On the ViewModelFactory path a new RecordingsController()
   * is made for each view model instead.
   */
  private final Provider<RecordingsController> recordingsControllerProvider;

  private final Provider<RemindersController> remindersControllerProvider;

  /**
   * Holds a Provider, not the labels object, so get() must call get() on it to reach the
   * AssetLabelsProvider itself.
   */
  private final Provider<AssetLabelsProvider> assetLabelsProvider;

  /**
   * Supplies a FavouriteRepository, which newInstance() receives under the parameter name
   * favouritesManager.
   */
  private final Provider<FavouriteRepository> favouritesManagerProvider;

  private final Provider<NpvrManager> npvrManagerProvider;

  /**
   * Supplies the ConfigSource that newInstance() receives as flavorConstants.
   */
  private final Provider<ConfigSource> flavorConstantsProvider;

  /**
   * Supplies the UserPreferences object that newInstance() receives as sharedPrefs.
   */
  private final Provider<UserPreferences> sharedPrefsProvider;

  /**
   * Yields an StateFlow<Locale>, not a Locale, and it is handed on as is.
   */
  private final Provider<StateFlow<Locale>> preferredLocaleProvider;

  /**
   * Supplies the BroadcastIntentMap, the last argument of the GuideViewModel constructor.
   */
  private final Provider<BroadcastIntentMap> broadcastIntentMapProvider;

  /**
   * Private, so create() is the only way in. The thirteen providers are stored as given, and none
   * is called until get().
   */
  private GuideViewModelFactory(Provider<AssetTransaction> tvApiTransactionProvider,
      Provider<BouquetController> bouquetControllerProvider,
      Provider<EpgController> epgControllerProvider,
      Provider<EntitlementsController> entitlementsControllerProvider,
      Provider<RecordingsController> recordingsControllerProvider,
      Provider<RemindersController> remindersControllerProvider,
      Provider<AssetLabelsProvider> assetLabelsProvider,
      Provider<FavouriteRepository> favouritesManagerProvider,
      Provider<NpvrManager> npvrManagerProvider,
      Provider<ConfigSource> flavorConstantsProvider,
      Provider<UserPreferences> sharedPrefsProvider,
      Provider<StateFlow<Locale>> preferredLocaleProvider,
      Provider<BroadcastIntentMap> broadcastIntentMapProvider) {
    // The arguments are not checked for null. A null provider only shows up as a
    // NullPointerException when get() first dereferences it.
    this.tvApiTransactionProvider = tvApiTransactionProvider;
    this.bouquetControllerProvider = bouquetControllerProvider;
    this.epgControllerProvider = epgControllerProvider;
    this.entitlementsControllerProvider = entitlementsControllerProvider;
    this.recordingsControllerProvider = recordingsControllerProvider;
    this.remindersControllerProvider = remindersControllerProvider;
    this.assetLabelsProvider = assetLabelsProvider;
    this.favouritesManagerProvider = favouritesManagerProvider;
    this.npvrManagerProvider = npvrManagerProvider;
    this.flavorConstantsProvider = flavorConstantsProvider;
    this.sharedPrefsProvider = sharedPrefsProvider;
    this.preferredLocaleProvider = preferredLocaleProvider;
    this.broadcastIntentMapProvider = broadcastIntentMapProvider;
  }

  @Override
  public GuideViewModel get() {
    // Calls all thirteen providers once per invocation, in parameter order. An exception from any
    // provider propagates, and no view model is built.
    return newInstance(tvApiTransactionProvider.get(), bouquetControllerProvider.get(), epgControllerProvider.get(), entitlementsControllerProvider.get(), recordingsControllerProvider.get(), remindersControllerProvider.get(), assetLabelsProvider.get(), favouritesManagerProvider.get(), npvrManagerProvider.get(), flavorConstantsProvider.get(), sharedPrefsProvider.get(), preferredLocaleProvider.get(), broadcastIntentMapProvider.get());
  }

  /**
   * Adding a dependency means extending this list, the constructor, the fields, get() and
   * newInstance() in the same order.
   */
  public static GuideViewModelFactory create(Provider<AssetTransaction> tvApiTransactionProvider,
      Provider<BouquetController> bouquetControllerProvider,
      Provider<EpgController> epgControllerProvider,
      Provider<EntitlementsController> entitlementsControllerProvider,
      Provider<RecordingsController> recordingsControllerProvider,
      Provider<RemindersController> remindersControllerProvider,
      Provider<AssetLabelsProvider> assetLabelsProvider,
      Provider<FavouriteRepository> favouritesManagerProvider,
      Provider<NpvrManager> npvrManagerProvider,
      Provider<ConfigSource> flavorConstantsProvider,
      Provider<UserPreferences> sharedPrefsProvider,
      Provider<StateFlow<Locale>> preferredLocaleProvider,
      Provider<BroadcastIntentMap> broadcastIntentMapProvider) {
    // Hands the arguments to the constructor positionally, in the declared order. Nothing is
    // validated or resolved here.
    return new GuideViewModelFactory(tvApiTransactionProvider, bouquetControllerProvider, epgControllerProvider, entitlementsControllerProvider, recordingsControllerProvider, remindersControllerProvider, assetLabelsProvider, favouritesManagerProvider, npvrManagerProvider, flavorConstantsProvider, sharedPrefsProvider, preferredLocaleProvider, broadcastIntentMapProvider);
  }

  /**
   * The thirteen parameter types are all distinct, so swapping two arguments here or in get()
   * fails to compile instead of silently miswiring.
   */
  public static GuideViewModel newInstance(AssetTransaction tvApiTransaction,
      BouquetController bouquetController, EpgController epgController,
      EntitlementsController entitlementsController, RecordingsController recordingsController,
      RemindersController remindersController, AssetLabelsProvider assetLabels,
      FavouriteRepository favouritesManager, NpvrManager npvrManager,
      ConfigSource flavorConstants, UserPreferences sharedPrefs, StateFlow<Locale> preferredLocale,
      BroadcastIntentMap broadcastIntentMap) {
    // Adds nothing beyond the constructor call, so the argument order here must track the
    // GuideViewModel constructor.
    return new GuideViewModel(tvApiTransaction, bouquetController, epgController, entitlementsController, recordingsController, remindersController, assetLabels, favouritesManager, npvrManager, flavorConstants, sharedPrefs, preferredLocale, broadcastIntentMap);
  }
}
