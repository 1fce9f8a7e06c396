/*
 * Gives an ItemView its TranslationService by writing the instance's translator field directly.
 */
package app.di.members;

import javax.inject.Provider;
import app.core.TranslationService;

public final class ItemInjector {
  private Provider<TranslationService> translatorProvider;

  public static void injectTranslator(ItemView instance,
      TranslationService translator) {
    instance.translator = translator;
  }
}
