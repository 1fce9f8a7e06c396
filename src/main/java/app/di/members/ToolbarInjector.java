/*
 * Sets dependencies on a TopComponentToolbar through three static methods that each assign one
 * field directly. Because the toolbar class lives in another package, those fields must be public.
 */
package app.di.members;

import javax.inject.Provider;
import app.core.TranslationService;

import app.config.ConfigSource;

import app.norvator.tv.norvator.tvapi.TopComponentToolbar;

import app.toolbar.ToolbarIconBinder;

public final class ToolbarInjector {
  private Provider<TranslationService> translatorProvider;

  private Provider<ConfigSource> flavorConstantsProvider;

  private Provider<ToolbarIconBinder> iconProvider;

  public static void injectFlavorConstants(TopComponentToolbar instance,
      ConfigSource flavorConstants) {
    instance.flavorConstants = flavorConstants;
  }

  public static void injectIcon(TopComponentToolbar instance,
      ToolbarIconBinder icon) {
    // The ToolbarIconBinder is stored in the toolbar's field named iconProvider, not in a field
    // named icon.
    instance.iconProvider = icon;
  }

  public static void injectTranslator(TopComponentToolbar instance,
      TranslationService translator) {
    instance.translator = translator;
  }
}
