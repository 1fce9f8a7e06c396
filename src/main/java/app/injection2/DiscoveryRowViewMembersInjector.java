/*
 * Static setters that each write one dependency (a locale flow, a subtitle provider or a
 * translator) straight into a field of a DiscoveryRowView. The calls are independent of each
 * other, so their order does not matter, and each one overwrites whatever the view already held in
 * that field.
 */
package app.injection2;

import kotlinx.coroutines.flow.StateFlow;
import javax.inject.Provider;
import app.core.Translator;

import subtitles.SeriesVodSubtitleProvider;

import app.norvator.tv.norvator.tvapi.discovery.DiscoveryRowView;

import java.util.Locale;

public final class DiscoveryRowViewMembersInjector {
   private Provider<StateFlow<Locale>> preferredLocaleProvider;
   private Provider<SeriesVodSubtitleProvider> seriesVodSubtitleProvider;
   private Provider<Translator> translatorProvider;

   public static void setPreferredLocale(DiscoveryRowView view, StateFlow<Locale> preferredLocale) {
      view.preferredLocale = preferredLocale;
   }

   public static void setSeriesVodSubtitle(DiscoveryRowView view, SeriesVodSubtitleProvider seriesVodSubtitle) {
      view.seriesVodSubtitle = seriesVodSubtitle;
   }

   public static void setTranslator(DiscoveryRowView view, Translator translator) {
      view.translator = translator;
   }
}
