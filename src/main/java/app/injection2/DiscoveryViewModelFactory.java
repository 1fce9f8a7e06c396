/*
 * Supplies DiscoveryViewModel instances through the javax.inject Provider interface by keeping one
 * Provider per constructor argument and turning them into values only on demand. create() wraps
 * the providers in a factory. get() pulls a value from every provider and hands them to
 * newInstance(), which calls the view model constructor. All three paths share one fixed argument
 * order, and that order is the only link between each provider and the parameter it fills. The
 * factory holds no mutable state, so concurrent get() calls touch only the providers themselves.
 */
package app.injection2;

import kotlinx.coroutines.CoroutineDispatcher;
import app.settings.store.UserPreferences;

import app.mapping.AssetLabelsProvider;
import app.mapping.DiscoveryDataMapper;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.MutableSharedFlow;
import app.entitlements.EntitlementsController;
import controllers.ProfileController;

import app.network.NetworkReceiver;

import javax.inject.Provider;
import app.core.Translator;

import app.norvator.tv.norvator.model.player.MediaParametersFactory;
import app.norvator.tv.norvator.model.tvapi.DeletableType;

import app.config.ConfigSource;

import kotlin.Unit;

import accessibility.AccessibilityHelper;

import app.vallenor.ParentalGuard;

import app.provision.ProvisionRepository;

import app.data.AssetTransaction;

/**
 * Holds nineteen providers and resolves none of them until get() is called. No argument is checked
 * for null, so a null provider fails only later, inside get().
 */
public final class DiscoveryViewModelFactory implements Provider<DiscoveryViewModel> {
   /**
    * All nineteen fields are final and set only by the constructor, so a factory draws from the
    * same providers for its whole life.
    */
   private final Provider<AssetTransaction> transactionProvider;
   private final Provider<DiscoveryDataMapper> dataMapperProvider;
   /**
    * Supplies the Flow<Unit> passed as processResumedEvent; Unit items carry no data, so only the
    * arrival of an item can matter to a collector.
    */
   private final Provider<Flow<Unit>> processResumedEventProvider;
   private final Provider<AssetLabelsProvider> assetLabelsProvider;
   /**
    * The factory picks no dispatcher itself; the view model gets exactly what this provider
    * returns, so a different one can be passed in through create().
    */
   private final Provider<CoroutineDispatcher> dispatcherProvider;
   /**
    * Each get() passes on whatever flow this provider returns; if it returns the same
    * MutableSharedFlow every time, every view model built here receives that one flow.
    */
   private final Provider<MutableSharedFlow<Unit>> markersEventProvider;
   /**
    * Same sharing rule as markersEventProvider, for a flow of DeletableType values instead of
    * Unit.
    */
   private final Provider<MutableSharedFlow<DeletableType>> deletableEventProvider;
   private final Provider<ProvisionRepository> provisionRepositoryProvider;
   private final Provider<UserPreferences> sharedPrefsProvider;
   /**
    * Boxed Integer because Provider needs an object type, while newInstance() and the view model
    * take a primitive int.
    */
   private final Provider<Integer> featureLevelProvider;
   /**
    * The type is written with its package, ads, because no import names it.
    */
   private final Provider<ads.FetchAdsUseCase> fetchAdsUseCaseProvider;
   private final Provider<ProfileController> profileControllerProvider;
   private final Provider<Translator> translatorProvider;
   private final Provider<MediaParametersFactory> mediaParametersFactoryProvider;
   private final Provider<NetworkReceiver> networkReceiverProvider;
   private final Provider<AccessibilityHelper> accessibilityHelperProvider;
   private final Provider<EntitlementsController> entitlementsControllerProvider;
   private final Provider<ParentalGuard> parentalPinCheckerProvider;
   private final Provider<ConfigSource> flavorConstantsProvider;

   /**
    * Private, so instances come only through create(). The parameter order here is the order that
    * create(), newInstance() and get() all follow.
    */
   private DiscoveryViewModelFactory(Provider<AssetTransaction> transactionProvider, Provider<DiscoveryDataMapper> dataMapperProvider, Provider<Flow<Unit>> processResumedEventProvider, Provider<AssetLabelsProvider> assetLabelsProvider, Provider<CoroutineDispatcher> dispatcherProvider, Provider<MutableSharedFlow<Unit>> markersEventProvider, Provider<MutableSharedFlow<DeletableType>> deletableEventProvider, Provider<ProvisionRepository> provisionRepositoryProvider, Provider<UserPreferences> sharedPrefsProvider, Provider<Integer> featureLevelProvider, Provider<ads.FetchAdsUseCase> fetchAdsUseCaseProvider, Provider<ProfileController> profileControllerProvider, Provider<Translator> translatorProvider, Provider<MediaParametersFactory> mediaParametersFactoryProvider, Provider<NetworkReceiver> networkReceiverProvider, Provider<AccessibilityHelper> accessibilityHelperProvider, Provider<EntitlementsController> entitlementsControllerProvider, Provider<ParentalGuard> parentalPinCheckerProvider, Provider<ConfigSource> flavorConstantsProvider) {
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

   /**
    * Adds no checks or caching over the constructor: two create() calls with the same providers
    * give two separate factories that still draw from those same providers.
    */
   public static DiscoveryViewModelFactory create(Provider<AssetTransaction> transactionProvider, Provider<DiscoveryDataMapper> dataMapperProvider, Provider<Flow<Unit>> processResumedEventProvider, Provider<AssetLabelsProvider> assetLabelsProvider, Provider<CoroutineDispatcher> dispatcherProvider, Provider<MutableSharedFlow<Unit>> markersEventProvider, Provider<MutableSharedFlow<DeletableType>> deletableEventProvider, Provider<ProvisionRepository> provisionRepositoryProvider, Provider<UserPreferences> sharedPrefsProvider, Provider<Integer> featureLevelProvider, Provider<ads.FetchAdsUseCase> fetchAdsUseCaseProvider, Provider<ProfileController> profileControllerProvider, Provider<Translator> translatorProvider, Provider<MediaParametersFactory> mediaParametersFactoryProvider, Provider<NetworkReceiver> networkReceiverProvider, Provider<AccessibilityHelper> accessibilityHelperProvider, Provider<EntitlementsController> entitlementsControllerProvider, Provider<ParentalGuard> parentalPinCheckerProvider, Provider<ConfigSource> flavorConstantsProvider) {
      // Passes every provider through in the same order it was received.
      return new DiscoveryViewModelFactory(transactionProvider, dataMapperProvider, processResumedEventProvider, assetLabelsProvider, dispatcherProvider, markersEventProvider, deletableEventProvider, provisionRepositoryProvider, sharedPrefsProvider, featureLevelProvider, fetchAdsUseCaseProvider, profileControllerProvider, translatorProvider, mediaParametersFactoryProvider, networkReceiverProvider, accessibilityHelperProvider, entitlementsControllerProvider, parentalPinCheckerProvider, flavorConstantsProvider);
   }

   /**
    * Builds the view model from values that are already resolved. Arguments go to the
    * DiscoveryViewModel constructor by position, so reordering them here silently swaps
    * dependencies.
    */
   public static DiscoveryViewModel newInstance(AssetTransaction transaction, DiscoveryDataMapper dataMapper, Flow<Unit> processResumedEvent, AssetLabelsProvider assetLabels, CoroutineDispatcher dispatcher, MutableSharedFlow<Unit> markersEvent, MutableSharedFlow<DeletableType> deletableEvent, ProvisionRepository provisionRepository, UserPreferences sharedPrefs, int featureLevel, ads.FetchAdsUseCase fetchAdsUseCase, ProfileController profileController, Translator translator, MediaParametersFactory mediaParametersFactory, NetworkReceiver networkReceiver, AccessibilityHelper accessibilityHelper, EntitlementsController entitlementsController, ParentalGuard parentalPinChecker, ConfigSource flavorConstants) {
      // featureLevel is a primitive here, so this path, unlike get(), cannot fail on a null
      // feature level; every other argument is passed on unchecked.
      return new DiscoveryViewModel(transaction, dataMapper, processResumedEvent, assetLabels, dispatcher, markersEvent, deletableEvent, provisionRepository, sharedPrefs, featureLevel, fetchAdsUseCase, profileController, translator, mediaParametersFactory, networkReceiver, accessibilityHelper, entitlementsController, parentalPinChecker, flavorConstants);
   }

   /**
    * Java evaluates the arguments left to right, so if one provider throws, the providers after it
    * are never asked and no view model is created, though the providers before it have already
    * been called.
    */
   @Override
   public DiscoveryViewModel get() {
      // Every call resolves all nineteen providers again, in argument order, and returns a new
      // DiscoveryViewModel; nothing is cached between calls. intValue() unboxes the feature level
      // here, so a provider yielding null throws NullPointerException before the view model is
      // built.
      return newInstance(this.transactionProvider.get(), this.dataMapperProvider.get(), this.processResumedEventProvider.get(), this.assetLabelsProvider.get(), this.dispatcherProvider.get(), this.markersEventProvider.get(), this.deletableEventProvider.get(), this.provisionRepositoryProvider.get(), this.sharedPrefsProvider.get(), this.featureLevelProvider.get().intValue(), this.fetchAdsUseCaseProvider.get(), this.profileControllerProvider.get(), this.translatorProvider.get(), this.mediaParametersFactoryProvider.get(), this.networkReceiverProvider.get(), this.accessibilityHelperProvider.get(), this.entitlementsControllerProvider.get(), this.parentalPinCheckerProvider.get(), this.flavorConstantsProvider.get());
   }
}
