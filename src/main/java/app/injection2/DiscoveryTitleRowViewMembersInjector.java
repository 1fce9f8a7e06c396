/*
 * Writes the preferences and translator dependencies straight into a DiscoveryTitleRowView's
 * fields through two static setters that keep no state, so callers may run them in either order.
 */
package app.injection2;

import app.settings.store.UserPreferences;

import javax.inject.Provider;
import app.core.Translator;

import app.norvator.tv.norvator.tvapi.discovery.DiscoveryTitleRowView;

public final class DiscoveryTitleRowViewMembersInjector {
   private Provider<UserPreferences> sharedPrefsProvider;
   private Provider<Translator> translatorProvider;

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
