/*
 * Fills a BasePageFragment's flavorConstants, sharedPrefs and translator fields through static
 * methods that assign them directly on an existing instance. Each call overwrites the previous
 * value. Because the fragment class is in another package, these fields must be public.
 */
package app.di.members;

import app.settings.store.UserPreferences;

import javax.inject.Provider;
import app.core.TranslationService;

import app.config.ConfigSource;

import app.norvator.tv.norvator.tvapi.BasePageFragment;

public final class TvApiInjector {
  private Provider<TranslationService> translatorProvider;

  private Provider<ConfigSource> flavorConstantsProvider;

  private Provider<UserPreferences> sharedPrefsProvider;

  public static void injectFlavorConstants(BasePageFragment instance,
      ConfigSource flavorConstants) {
    instance.flavorConstants = flavorConstants;
  }

  public static void injectSharedPrefs(BasePageFragment instance,
      UserPreferences sharedPrefs) {
    instance.sharedPrefs = sharedPrefs;
  }

  public static void injectTranslator(BasePageFragment instance,
      TranslationService translator) {
    instance.translator = translator;
  }
}
