/*
 * A single static setter writes a TranslationService into an existing TranslatorMember's
 * translator field, replacing any earlier value without checks.
 */
package di.members;

import javax.inject.Provider;
import app.core.TranslationService;

import app.norvator.tv.norvator.tvapi.members.TranslatorMember;

public final class TranslatorInjector {
  private Provider<TranslationService> translatorProvider;

  public static void injectTranslator(TranslatorMember instance, TranslationService translator) {
    instance.translator = translator;
  }
}
