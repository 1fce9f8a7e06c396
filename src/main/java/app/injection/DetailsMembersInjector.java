/*
 * Writes dependencies straight into fields of a DetailsAdapter through static setters, one per
 * dependency. The setters keep no state, need no particular call order and perform no checks, so
 * each call overwrites the target field with whatever value is passed, null included.
 */
package app.injection;

import app.config.ConfigSource;
import app.core.PermissionManager;
import app.core.TranslationService;
import app.dialogs.AssetDataCollector;
import app.settings.store.UserPreferences;
import app.norvator.tv.norvator.tvapi.details.DetailsAdapter;

import kotlinx.coroutines.flow.StateFlow;
import javax.inject.Provider;
import java.util.Locale;

import subtitles.SeriesVodSubtitleProvider;

public final class DetailsMembersInjector {
    private Provider<AssetDataCollector> assetDataCollectorProvider;
    private Provider<ConfigSource> flavorConstantsProvider;
    private Provider<PermissionManager> permissionManagerProvider;
    private Provider<StateFlow<Locale>> preferredLocaleProvider;
    private Provider<SeriesVodSubtitleProvider> seriesVodSubtitleProvider;
    private Provider<UserPreferences> sharedPrefsProvider;
    private Provider<TranslationService> translatorProvider;

    /**
     * Assigns the field directly, so the adapter sees the collector as soon as this returns;
     * calling it again replaces the earlier one.
     */
    public static void injectAssetDataCollector(DetailsAdapter detailsAdapter, AssetDataCollector assetDataCollector) {
        detailsAdapter.assetDataCollector = assetDataCollector;
    }

    /**
     * The ConfigSource lands in the adapter's flavorConstants field; the names differ but the
     * types match.
     */
    public static void injectFlavorConstants(DetailsAdapter detailsAdapter, ConfigSource configSource) {
        detailsAdapter.flavorConstants = configSource;
    }

    public static void injectPermissionManager(DetailsAdapter detailsAdapter, PermissionManager permissionManager) {
        detailsAdapter.permissionManager = permissionManager;
    }

    /**
     * Stores the StateFlow wrapper itself; nothing is read from it here.
     */
    public static void injectPreferredLocale(DetailsAdapter detailsAdapter, StateFlow<Locale> preferredLocale) {
        detailsAdapter.preferredLocale = preferredLocale;
    }

    /**
     * The provider is stored as given; nothing about the subtitles is fetched here.
     */
    public static void injectSeriesVodSubtitle(DetailsAdapter detailsAdapter, SeriesVodSubtitleProvider seriesVodSubtitleProvider) {
        detailsAdapter.seriesVodSubtitleProvider = seriesVodSubtitleProvider;
    }

    public static void injectSharedPrefs(DetailsAdapter detailsAdapter, UserPreferences userPreferences) {
        detailsAdapter.sharedPrefs = userPreferences;
    }

    /**
     * Like the other setters, the adapter must already exist, since a null adapter throws
     * NullPointerException on the assignment.
     */
    public static void injectTranslator(DetailsAdapter detailsAdapter, TranslationService translationService) {
        detailsAdapter.translator = translationService;
    }
}
