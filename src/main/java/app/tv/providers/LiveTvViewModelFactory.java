package app.tv.providers;

import app.settings.store.UserPreferences;

import K6.K_2;

import app.config.ConfigSource;

import app.core.TranslationService;

import app.favourites.FavouriteRepository;

import translations.NewTranslationsEvent;

import N6.h_2;

import controllers.EpgController;

import transaction.AssetTransaction;

import T5.f_2;

import kotlin.Unit;

/**
 * Supplies LiveTvViewModel. Every get() makes a new view model from ten dependencies resolved at
 * that moment.
 */
public final class LiveTvViewModelFactory implements f_2<LiveTvViewModel> {
    private final f_2<K_2> dispatcherProvider;
    private final f_2<ConfigSource> flavorConstantsProvider;
    private final f_2<EpgController> epgControllerProvider;
    private final f_2<FavouriteRepository> favouritesManagerProvider;
    /**
     * This is the only String dependency and it is matched by position. A second String parameter
     * would let a swap between them compile without error.
     */
    private final f_2<String> livetvCollectionProvider;
    private final f_2<NewTranslationsEvent> newTranslationsEventProvider;
    private final f_2<h_2<Unit>> processResumedEventProvider;
    private final f_2<UserPreferences> sharedPrefsProvider;
    private final f_2<AssetTransaction> tvApiTransactionProvider;
    private final f_2<TranslationService> translatorProvider;

    /**
     * Parameter order differs from field order. Create, this constructor and newInstance must
     * share one positional order.
     */
    private LiveTvViewModelFactory(f_2<AssetTransaction> tvApiTransactionProvider, f_2<EpgController> epgControllerProvider, f_2<String> livetvCollectionProvider, f_2<TranslationService> translatorProvider, f_2<h_2<Unit>> processResumedEventProvider, f_2<UserPreferences> sharedPrefsProvider, f_2<FavouriteRepository> favouritesManagerProvider, f_2<K_2> dispatcherProvider, f_2<NewTranslationsEvent> newTranslationsEventProvider, f_2<ConfigSource> flavorConstantsProvider) {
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
     * The ten get() calls run left to right. One throwing provider skips the rest, and no view
     * model is built.
     */
    @Override
    public LiveTvViewModel get() {
        return newInstance(this.tvApiTransactionProvider.get(), this.epgControllerProvider.get(), this.livetvCollectionProvider.get(), this.translatorProvider.get(), this.processResumedEventProvider.get(), this.sharedPrefsProvider.get(), this.favouritesManagerProvider.get(), this.dispatcherProvider.get(), this.newTranslationsEventProvider.get(), this.flavorConstantsProvider.get());
    }

    public static LiveTvViewModelFactory create(f_2<AssetTransaction> tvApiTransactionProvider, f_2<EpgController> epgControllerProvider, f_2<String> livetvCollectionProvider, f_2<TranslationService> translatorProvider, f_2<h_2<Unit>> processResumedEventProvider, f_2<UserPreferences> sharedPrefsProvider, f_2<FavouriteRepository> favouritesManagerProvider, f_2<K_2> dispatcherProvider, f_2<NewTranslationsEvent> newTranslationsEventProvider, f_2<ConfigSource> flavorConstantsProvider) {
        return new LiveTvViewModelFactory(tvApiTransactionProvider, epgControllerProvider, livetvCollectionProvider, translatorProvider, processResumedEventProvider, sharedPrefsProvider, favouritesManagerProvider, dispatcherProvider, newTranslationsEventProvider, flavorConstantsProvider);
    }

    /**
     * Takes already resolved values; livetvCollection must stay the third argument to line up with
     * the constructor.
     */
    public static LiveTvViewModel newInstance(AssetTransaction assetTransaction, EpgController epgController, String livetvCollection, TranslationService translationService, h_2<Unit> processResumedEvent, UserPreferences sharedPrefs, FavouriteRepository favouriteRepository, K_2 coroutineDispatcher, NewTranslationsEvent newTranslationsEvent, ConfigSource configSource) {
        LiveTvViewModel liveTvViewModel = new LiveTvViewModel(assetTransaction, epgController, livetvCollection, translationService, processResumedEvent, sharedPrefs, favouriteRepository, coroutineDispatcher, newTranslationsEvent, configSource);
        return liveTvViewModel;
    }
}
