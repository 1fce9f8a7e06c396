/*
 * Assigns dependencies straight into a Player's fields, one static method per field, so each can
 * be set on its own and in any order, and a later call overwrites the earlier value.
 */
package app.norvator.tv.norvator.playback.exo2;

import flows.StateStream;

import javax.inject.Provider;
import app.core.TranslationService;

import java.util.Locale;

public final class PlayerMembersInjector {
  public static void injectPreferredLocale(Player instance,
      StateStream<Locale> preferredLocale) {
    instance.preferredLocale = preferredLocale;
  }

  public static void injectTranslator(Player instance, TranslationService translator) {
    instance.translator = translator;
  }

  private Provider<StateStream<Locale>> preferredLocaleProvider;

  private Provider<TranslationService> translatorProvider;
}
