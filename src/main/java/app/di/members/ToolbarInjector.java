package app.di.members;

import T5.f_2;

import app.core.TranslationService;

import app.config.ConfigSource;

import app.norvator.tv.norvator.tvapi.TopComponentToolbar;

import app.toolbar.ToolbarIconBinder;

public final class ToolbarInjector {
  private f_2<TranslationService> translatorProvider;

  private f_2<ConfigSource> flavorConstantsProvider;

  private f_2<ToolbarIconBinder> iconProvider;

  public static void injectFlavorConstants(TopComponentToolbar instance,
      ConfigSource flavorConstants) {
    instance.flavorConstants = flavorConstants;
  }

  /**
   * The parameter is named icon but lands in the field iconProvider. TopComponentToolbar is in
   * another package, so that field must stay public.
   */
  public static void injectIcon(TopComponentToolbar instance,
      ToolbarIconBinder icon) {
    instance.iconProvider = icon;
  }

  public static void injectTranslator(TopComponentToolbar instance,
      TranslationService translator) {
    instance.translator = translator;
  }
}
