/*
 * Two static setters write a TranslationService and a ConfigSource into fields of an existing
 * MemberEditFragment; each is a plain assignment that replaces any earlier value and checks
 * nothing.
 */
package di.members;

import app.config.ConfigSource;

import javax.inject.Provider;
import app.core.TranslationService;

import app.norvator.tv.norvator.tvapi.members.MemberEditFragment;

public final class FlavorTranslatorInjector {
  private Provider<TranslationService> translatorProvider;

  private Provider<ConfigSource> flavorConstantsProvider;

  public static void injectTranslator(MemberEditFragment instance, TranslationService translator) {
    instance.translator = translator;
  }

  public static void injectFlavorConstants(MemberEditFragment instance,
      ConfigSource flavorConstants) {
    instance.flavorConstants = flavorConstants;
  }
}
