package app.injection2;

import K6.K_2;

import app.settings.store.UserPreferences;

import assets.AssetLabelsProvider;
import assets.DiscoveryDataMapper;

import N6.h_2;
import N6.z_2;

import account.EntitlementsController;
import account.ProfileController;

import network.NetworkReceiver;

import T5.f_2;

import translation.Translator;

import app.norvator.tv.norvator.model.player.MediaParametersFactory;
import app.norvator.tv.norvator.model.tvapi.DeletableType;

import app.config.ConfigSource;

import kotlin.Unit;

import accessibility.AccessibilityHelper;

import app.vallenor.ParentalGuard;

import provision.ProvisionRepository;

import transactions.AssetTransaction;

/**
 * Holds nineteen providers and resolves none of them until get() is called. No argument is checked
 * for null, so a null provider fails only later, inside get().
 */
public final class PresenterFactory implements f_2<DiscoveryViewModel> {
   private final f_2<AssetTransaction> transactionProvider;
   private final f_2<DiscoveryDataMapper> dataMapperProvider;
   private final f_2<h_2<Unit>> processResumedEventProvider;
   private final f_2<AssetLabelsProvider> assetLabelsProvider;
   private final f_2<K_2> dispatcherProvider;
   private final f_2<z_2<Unit>> markersEventProvider;
   private final f_2<z_2<DeletableType>> deletableEventProvider;
   private final f_2<ProvisionRepository> provisionRepositoryProvider;
   private final f_2<UserPreferences> sharedPrefsProvider;
   private final f_2<Integer> featureLevelProvider;
   private final f_2<ads.FetchAdsUseCase> fetchAdsUseCaseProvider;
   private final f_2<ProfileController> profileControllerProvider;
   private final f_2<Translator> translatorProvider;
   private final f_2<MediaParametersFactory> mediaParametersFactoryProvider;
   private final f_2<NetworkReceiver> networkReceiverProvider;
   private final f_2<AccessibilityHelper> accessibilityHelperProvider;
   private final f_2<EntitlementsController> entitlementsControllerProvider;
   private final f_2<ParentalGuard> parentalPinCheckerProvider;
   private final f_2<ConfigSource> flavorConstantsProvider;

   /**
    * Private, so instances come only through create(). The parameter order here is the order that
    * create(), newInstance() and get() all follow.
    */
   private PresenterFactory(f_2<AssetTransaction> transactionProvider, f_2<DiscoveryDataMapper> dataMapperProvider, f_2<h_2<Unit>> processResumedEventProvider, f_2<AssetLabelsProvider> assetLabelsProvider, f_2<K_2> dispatcherProvider, f_2<z_2<Unit>> markersEventProvider, f_2<z_2<DeletableType>> deletableEventProvider, f_2<ProvisionRepository> provisionRepositoryProvider, f_2<UserPreferences> sharedPrefsProvider, f_2<Integer> featureLevelProvider, f_2<ads.FetchAdsUseCase> fetchAdsUseCaseProvider, f_2<ProfileController> profileControllerProvider, f_2<Translator> translatorProvider, f_2<MediaParametersFactory> mediaParametersFactoryProvider, f_2<NetworkReceiver> networkReceiverProvider, f_2<AccessibilityHelper> accessibilityHelperProvider, f_2<EntitlementsController> entitlementsControllerProvider, f_2<ParentalGuard> parentalPinCheckerProvider, f_2<ConfigSource> flavorConstantsProvider) {
      this.transactionProvider = transactionProvider;
      this.dataMapperProvider = dataMapperProvider;
      this.processResumedEventProvider = processResumedEventProvider;
      this.assetLabelsProvider = assetLabelsProvider;
      this.dispatcherProvider = dispatcherProvider;
      this.markersEventProvider = markersEventProvider;
      this.deletableEventProvider = deletableEventProvider;
      this.provisionRepositoryProvider = provisionRepositoryProvider;
      this.sharedPrefsProvider = sharedPrefsProvider;
      this.featureLevelProvider = featureLevelProvider;
      this.fetchAdsUseCaseProvider = fetchAdsUseCaseProvider;
      this.profileControllerProvider = profileControllerProvider;
      this.translatorProvider = translatorProvider;
      this.mediaParametersFactoryProvider = mediaParametersFactoryProvider;
      this.networkReceiverProvider = networkReceiverProvider;
      this.accessibilityHelperProvider = accessibilityHelperProvider;
      this.entitlementsControllerProvider = entitlementsControllerProvider;
      this.parentalPinCheckerProvider = parentalPinCheckerProvider;
      this.flavorConstantsProvider = flavorConstantsProvider;
   }

   public static PresenterFactory create(f_2<AssetTransaction> transactionProvider, f_2<DiscoveryDataMapper> dataMapperProvider, f_2<h_2<Unit>> processResumedEventProvider, f_2<AssetLabelsProvider> assetLabelsProvider, f_2<K_2> dispatcherProvider, f_2<z_2<Unit>> markersEventProvider, f_2<z_2<DeletableType>> deletableEventProvider, f_2<ProvisionRepository> provisionRepositoryProvider, f_2<UserPreferences> sharedPrefsProvider, f_2<Integer> featureLevelProvider, f_2<ads.FetchAdsUseCase> fetchAdsUseCaseProvider, f_2<ProfileController> profileControllerProvider, f_2<Translator> translatorProvider, f_2<MediaParametersFactory> mediaParametersFactoryProvider, f_2<NetworkReceiver> networkReceiverProvider, f_2<AccessibilityHelper> accessibilityHelperProvider, f_2<EntitlementsController> entitlementsControllerProvider, f_2<ParentalGuard> parentalPinCheckerProvider, f_2<ConfigSource> flavorConstantsProvider) {
      // Passes every provider through in the same order it was received.
      return new PresenterFactory(transactionProvider, dataMapperProvider, processResumedEventProvider, assetLabelsProvider, dispatcherProvider, markersEventProvider, deletableEventProvider, provisionRepositoryProvider, sharedPrefsProvider, featureLevelProvider, fetchAdsUseCaseProvider, profileControllerProvider, translatorProvider, mediaParametersFactoryProvider, networkReceiverProvider, accessibilityHelperProvider, entitlementsControllerProvider, parentalPinCheckerProvider, flavorConstantsProvider);
   }

   /**
    * Builds the view model from values that are already resolved. Arguments go to the
    * DiscoveryViewModel constructor by position, so reordering them here silently swaps
    * dependencies.
    */
   public static DiscoveryViewModel newInstance(AssetTransaction transaction, DiscoveryDataMapper dataMapper, h_2<Unit> processResumedEvent, AssetLabelsProvider assetLabels, K_2 dispatcher, z_2<Unit> markersEvent, z_2<DeletableType> deletableEvent, ProvisionRepository provisionRepository, UserPreferences sharedPrefs, int featureLevel, ads.FetchAdsUseCase fetchAdsUseCase, ProfileController profileController, Translator translator, MediaParametersFactory mediaParametersFactory, NetworkReceiver networkReceiver, AccessibilityHelper accessibilityHelper, EntitlementsController entitlementsController, ParentalGuard parentalPinChecker, ConfigSource flavorConstants) {
      return new DiscoveryViewModel(transaction, dataMapper, processResumedEvent, assetLabels, dispatcher, markersEvent, deletableEvent, provisionRepository, sharedPrefs, featureLevel, fetchAdsUseCase, profileController, translator, mediaParametersFactory, networkReceiver, accessibilityHelper, entitlementsController, parentalPinChecker, flavorConstants);
   }

   @Override
   public DiscoveryViewModel get() {
      // Every call resolves all nineteen providers again, in argument order, and returns a new
      // DiscoveryViewModel; nothing is cached between calls. intValue() unboxes the feature level
      // here, so a provider yielding null throws NullPointerException before the view model is
      // built.
      return newInstance(this.transactionProvider.get(), this.dataMapperProvider.get(), this.processResumedEventProvider.get(), this.assetLabelsProvider.get(), this.dispatcherProvider.get(), this.markersEventProvider.get(), this.deletableEventProvider.get(), this.provisionRepositoryProvider.get(), this.sharedPrefsProvider.get(), this.featureLevelProvider.get().intValue(), this.fetchAdsUseCaseProvider.get(), this.profileControllerProvider.get(), this.translatorProvider.get(), this.mediaParametersFactoryProvider.get(), this.networkReceiverProvider.get(), this.accessibilityHelperProvider.get(), this.entitlementsControllerProvider.get(), this.parentalPinCheckerProvider.get(), this.flavorConstantsProvider.get());
   }
}
