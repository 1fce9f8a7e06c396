package app.di.tvguide;

import npvr.NpvrManager;

import labels.AssetLabelsProvider;

import N6.O_2;

import controllers.BouquetController;
import controllers.EntitlementsController;
import controllers.EpgController;
import controllers.RecordingsController;
import controllers.RemindersController;

import T5.f_2;

import app.config.ConfigSource;

import app.favourites.FavouriteRepository;

import app.settings.store.BroadcastIntentMap;
import app.settings.store.UserPreferences;

import tvapi.AssetTransaction;

import java.util.Locale;

/**
 * Builds a new GuideViewModel on every get() and keeps no instance, so any sharing between callers
 * has to come from the providers themselves.
 */
public final class TvGuideFactory implements f_2<GuideViewModel> {
  private final f_2<AssetTransaction> tvApiTransactionProvider;

  private final f_2<BouquetController> bouquetControllerProvider;

  private final f_2<EpgController> epgControllerProvider;

  private final f_2<EntitlementsController> entitlementsControllerProvider;

  private final f_2<RecordingsController> recordingsControllerProvider;

  private final f_2<RemindersController> remindersControllerProvider;

  private final f_2<AssetLabelsProvider> assetLabelsProvider;

  private final f_2<FavouriteRepository> favouritesManagerProvider;

  private final f_2<NpvrManager> npvrManagerProvider;

  private final f_2<ConfigSource> flavorConstantsProvider;

  private final f_2<UserPreferences> sharedPrefsProvider;

  /**
   * Yields an O_2<Locale>, not a Locale, and it is handed on as is.
   */
  private final f_2<O_2<Locale>> preferredLocaleProvider;

  private final f_2<BroadcastIntentMap> broadcastIntentMapProvider;

  /**
   * Private, so create() is the only way in. The thirteen providers are stored as given, and none
   * is called until get().
   */
  private TvGuideFactory(f_2<AssetTransaction> tvApiTransactionProvider,
      f_2<BouquetController> bouquetControllerProvider,
      f_2<EpgController> epgControllerProvider,
      f_2<EntitlementsController> entitlementsControllerProvider,
      f_2<RecordingsController> recordingsControllerProvider,
      f_2<RemindersController> remindersControllerProvider,
      f_2<AssetLabelsProvider> assetLabelsProvider,
      f_2<FavouriteRepository> favouritesManagerProvider,
      f_2<NpvrManager> npvrManagerProvider,
      f_2<ConfigSource> flavorConstantsProvider,
      f_2<UserPreferences> sharedPrefsProvider,
      f_2<O_2<Locale>> preferredLocaleProvider,
      f_2<BroadcastIntentMap> broadcastIntentMapProvider) {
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
  public static TvGuideFactory create(f_2<AssetTransaction> tvApiTransactionProvider,
      f_2<BouquetController> bouquetControllerProvider,
      f_2<EpgController> epgControllerProvider,
      f_2<EntitlementsController> entitlementsControllerProvider,
      f_2<RecordingsController> recordingsControllerProvider,
      f_2<RemindersController> remindersControllerProvider,
      f_2<AssetLabelsProvider> assetLabelsProvider,
      f_2<FavouriteRepository> favouritesManagerProvider,
      f_2<NpvrManager> npvrManagerProvider,
      f_2<ConfigSource> flavorConstantsProvider,
      f_2<UserPreferences> sharedPrefsProvider,
      f_2<O_2<Locale>> preferredLocaleProvider,
      f_2<BroadcastIntentMap> broadcastIntentMapProvider) {
    return new TvGuideFactory(tvApiTransactionProvider, bouquetControllerProvider, epgControllerProvider, entitlementsControllerProvider, recordingsControllerProvider, remindersControllerProvider, assetLabelsProvider, favouritesManagerProvider, npvrManagerProvider, flavorConstantsProvider, sharedPrefsProvider, preferredLocaleProvider, broadcastIntentMapProvider);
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
      ConfigSource flavorConstants, UserPreferences sharedPrefs, O_2<Locale> preferredLocale,
      BroadcastIntentMap broadcastIntentMap) {
    return new GuideViewModel(tvApiTransaction, bouquetController, epgController, entitlementsController, recordingsController, remindersController, assetLabels, favouritesManager, npvrManager, flavorConstants, sharedPrefs, preferredLocale, broadcastIntentMap);
  }
}
