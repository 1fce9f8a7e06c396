package app.di.members;

import T5.f_2;

import app.core.TranslationService;

public final class ItemInjector {
  private f_2<TranslationService> translatorProvider;

  /**
   * ItemView resolves from this package, so its translator field must not be private.
   */
  public static void injectTranslator(ItemView instance,
      TranslationService translator) {
    instance.translator = translator;
  }
}
