package app.injection2;

import app.settings.store.UserPreferences;

import T5.f_2;

import translation.Translator;

import app.norvator.tv.norvator.tvapi.discovery.DiscoveryTitleRowView;

public final class DiscoveryMembersInjector {
   private f_2<UserPreferences> sharedPrefsProvider;
   private f_2<Translator> translatorProvider;

   /**
    * Assigns the view's field directly, with no null check, replacing any earlier value.
    */
   public static void setSharedPrefs(DiscoveryTitleRowView view, UserPreferences sharedPrefs) {
      view.sharedPrefs = sharedPrefs;
   }

   public static void setTranslator(DiscoveryTitleRowView view, Translator translator) {
      view.translator = translator;
   }
}
