package app.injection;

import app.config.ConfigSource;
import app.core.PermissionManager;
import app.core.TranslationService;
import app.dialogs.AssetDataCollector;
import app.settings.store.UserPreferences;
import app.norvator.tv.norvator.tvapi.details.DetailsAdapter;

import N6.O_2;

import T5.f_2;

import java.util.Locale;

import app.subtitles.SeriesVodSubtitleProvider;

/**
 * Static setters that each write one field of the given DetailsAdapter. They keep no state, so
 * calls may run in any order and may repeat.
 */
public final class DetailsMembersInjector {
    private f_2<AssetDataCollector> assetDataCollectorProvider;
    private f_2<ConfigSource> flavorConstantsProvider;
    private f_2<PermissionManager> permissionManagerProvider;
    private f_2<O_2<Locale>> preferredLocaleProvider;
    private f_2<SeriesVodSubtitleProvider> seriesVodSubtitleProvider;
    private f_2<UserPreferences> sharedPrefsProvider;
    private f_2<TranslationService> translatorProvider;

    /**
     * There is no null check here, so a null argument overwrites any value already set on the
     * adapter.
     */
    public static void injectAssetDataCollector(DetailsAdapter detailsAdapter, AssetDataCollector assetDataCollector) {
        detailsAdapter.assetDataCollector = assetDataCollector;
    }

    public static void injectFlavorConstants(DetailsAdapter detailsAdapter, ConfigSource configSource) {
        detailsAdapter.flavorConstants = configSource;
    }

    public static void injectPermissionManager(DetailsAdapter detailsAdapter, PermissionManager permissionManager) {
        detailsAdapter.permissionManager = permissionManager;
    }

    /**
     * Stores the O_2 wrapper itself; nothing is read from it here.
     */
    public static void injectPreferredLocale(DetailsAdapter detailsAdapter, O_2<Locale> preferredLocale) {
        detailsAdapter.preferredLocale = preferredLocale;
    }

    public static void injectSeriesVodSubtitle(DetailsAdapter detailsAdapter, SeriesVodSubtitleProvider seriesVodSubtitleProvider) {
        detailsAdapter.seriesVodSubtitleProvider = seriesVodSubtitleProvider;
    }

    public static void injectSharedPrefs(DetailsAdapter detailsAdapter, UserPreferences userPreferences) {
        detailsAdapter.sharedPrefs = userPreferences;
    }

    public static void injectTranslator(DetailsAdapter detailsAdapter, TranslationService translationService) {
        detailsAdapter.translator = translationService;
    }
}
