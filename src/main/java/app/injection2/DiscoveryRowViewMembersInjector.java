package app.injection2;

import N6.O_2;

import T5.f_2;

import translation.Translator;

import subtitles.SeriesVodSubtitleProvider;

import app.norvator.tv.norvator.tvapi.discovery.DiscoveryRowView;

import java.util.Locale;

public final class DiscoveryRowViewMembersInjector {
   private f_2<O_2<Locale>> preferredLocaleProvider;
   private f_2<SeriesVodSubtitleProvider> seriesVodSubtitleProvider;
   private f_2<Translator> translatorProvider;

   /**
    * Each setter writes straight into the view's field. There is no null check, and a later call
    * overwrites the earlier value.
    */
   public static void setPreferredLocale(DiscoveryRowView view, O_2<Locale> preferredLocale) {
      view.preferredLocale = preferredLocale;
   }

   public static void setSeriesVodSubtitle(DiscoveryRowView view, SeriesVodSubtitleProvider seriesVodSubtitle) {
      view.seriesVodSubtitle = seriesVodSubtitle;
   }

   public static void setTranslator(DiscoveryRowView view, Translator translator) {
      view.translator = translator;
   }
}
