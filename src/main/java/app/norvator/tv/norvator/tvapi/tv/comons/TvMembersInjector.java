/*
 * Sets a TvBaseFragment's config, subtitle and translation dependencies by direct field
 * assignment, one static method per field. The fragment's fields must therefore be visible within
 * this package, and the calls may run in any order.
 */
package app.norvator.tv.norvator.tvapi.tv.comons;

import javax.inject.Provider;
import app.config.ConfigSource;

import app.core.TranslationService;

import subtitles.SeriesVodSubtitleProvider;

public final class TvMembersInjector {
  public static void injectFlavorConstants(TvBaseFragment instance,
      ConfigSource flavorConstants) {
    instance.flavorConstants = flavorConstants;
  }

  public static void injectSeriesVodSubtitle(TvBaseFragment instance,
      SeriesVodSubtitleProvider seriesVodSubtitle) {
    instance.seriesVodSubtitle = seriesVodSubtitle;
  }

  public static void injectTranslator(TvBaseFragment instance, TranslationService translator) {
    instance.translator = translator;
  }

  private Provider<ConfigSource> flavorConstantsProvider;

  private Provider<SeriesVodSubtitleProvider> seriesVodSubtitleProvider;

  private Provider<TranslationService> translatorProvider;
}
