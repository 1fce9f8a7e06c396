/*
 * Builds a LiveTvViewModel from ten dependency providers. The create method stores the providers
 * in a factory. Each get call asks every provider for a value and hands all ten to newInstance,
 * which runs the LiveTvViewModel constructor. Arguments travel in one fixed order through the
 * constructor, create, get and newInstance, and that order differs from the field order. Adding or
 * moving a dependency therefore means changing all four signatures together. The factory keeps no
 * view model between calls.
 */
package app.tv.providers;

import app.settings.store.UserPreferences;

import kotlinx.coroutines.CoroutineDispatcher;
import app.config.ConfigSource;

import app.core.TranslationService;

import app.favourites.FavouriteRepository;

import translations.NewTranslationsEvent;

import kotlinx.coroutines.flow.Flow;
import controllers.EpgController;

import app.data.AssetTransaction;

import javax.inject.Provider;
import kotlin.Unit;

public final class LiveTvViewModelFactory implements Provider<LiveTvViewModel> {
    private final Provider<CoroutineDispatcher> dispatcherProvider;
    private final Provider<ConfigSource> flavorConstantsProvider;
    private final Provider<EpgController> epgControllerProvider;
    private final Provider<FavouriteRepository> favouritesManagerProvider;
    /**
     * Typed only as String, so the compiler cannot catch this provider being swapped with another
     * String provider. Its third position in the argument lists is what places it correctly.
     */
    private final Provider<String> livetvCollectionProvider;
    private final Provider<NewTranslationsEvent> newTranslationsEventProvider;
    /**
     * Supplies a flow of Unit, whose emissions carry no data, so only the fact and timing of each
     * emission can matter to the view model.
     */
    private final Provider<Flow<Unit>> processResumedEventProvider;
    private final Provider<UserPreferences> sharedPrefsProvider;
    private final Provider<AssetTransaction> tvApiTransactionProvider;
    private final Provider<TranslationService> translatorProvider;

    /**
     * Private, so instances come only through create. It takes arguments in the same order that
     * get later passes the provided values to newInstance.
     */
    private LiveTvViewModelFactory(Provider<AssetTransaction> tvApiTransactionProvider, Provider<EpgController> epgControllerProvider, Provider<String> livetvCollectionProvider, Provider<TranslationService> translatorProvider, Provider<Flow<Unit>> processResumedEventProvider, Provider<UserPreferences> sharedPrefsProvider, Provider<FavouriteRepository> favouritesManagerProvider, Provider<CoroutineDispatcher> dispatcherProvider, Provider<NewTranslationsEvent> newTranslationsEventProvider, Provider<ConfigSource> flavorConstantsProvider) {
        this.tvApiTransactionProvider = tvApiTransactionProvider;
        this.epgControllerProvider = epgControllerProvider;
        this.livetvCollectionProvider = livetvCollectionProvider;
        this.translatorProvider = translatorProvider;
        this.processResumedEventProvider = processResumedEventProvider;
        this.sharedPrefsProvider = sharedPrefsProvider;
        this.favouritesManagerProvider = favouritesManagerProvider;
        this.dispatcherProvider = dispatcherProvider;
        this.newTranslationsEventProvider = newTranslationsEventProvider;
        this.flavorConstantsProvider = flavorConstantsProvider;
    }

    /**
     * Evaluates the providers left to right. If one throws, the later providers are not called and
     * no view model is built.
     */
    @Override
    public LiveTvViewModel get() {
        return newInstance(this.tvApiTransactionProvider.get(), this.epgControllerProvider.get(), this.livetvCollectionProvider.get(), this.translatorProvider.get(), this.processResumedEventProvider.get(), this.sharedPrefsProvider.get(), this.favouritesManagerProvider.get(), this.dispatcherProvider.get(), this.newTranslationsEventProvider.get(), this.flavorConstantsProvider.get());
    }

    /**
     * Only wraps the providers. No provider is called until get runs.
     */
    public static LiveTvViewModelFactory create(Provider<AssetTransaction> tvApiTransactionProvider, Provider<EpgController> epgControllerProvider, Provider<String> livetvCollectionProvider, Provider<TranslationService> translatorProvider, Provider<Flow<Unit>> processResumedEventProvider, Provider<UserPreferences> sharedPrefsProvider, Provider<FavouriteRepository> favouritesManagerProvider, Provider<CoroutineDispatcher> dispatcherProvider, Provider<NewTranslationsEvent> newTranslationsEventProvider, Provider<ConfigSource> flavorConstantsProvider) {
        return new LiveTvViewModelFactory(tvApiTransactionProvider, epgControllerProvider, livetvCollectionProvider, translatorProvider, processResumedEventProvider, sharedPrefsProvider, favouritesManagerProvider, dispatcherProvider, newTranslationsEventProvider, flavorConstantsProvider);
    }

    /**
     * Static, so code that already holds all ten dependencies can build a view model without
     * providers. Arguments, null or not, are forwarded unchecked to the constructor in the same
     * order.
     */
    public static LiveTvViewModel newInstance(AssetTransaction assetTransaction, EpgController epgController, String livetvCollection, TranslationService translationService, Flow<Unit> processResumedEvent, UserPreferences sharedPrefs, FavouriteRepository favouriteRepository, CoroutineDispatcher coroutineDispatcher, NewTranslationsEvent newTranslationsEvent, ConfigSource configSource) {
        return new LiveTvViewModel(assetTransaction, epgController, livetvCollection, translationService, processResumedEvent, sharedPrefs, favouriteRepository, coroutineDispatcher, newTranslationsEvent, configSource);
    }
}
