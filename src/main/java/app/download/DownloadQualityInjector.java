/*
 * Sets the translation service on a DownloadQualityFragment from outside the fragment, through a
 * static method that writes the fragment's translator field directly.
 */
package app.download;

import javax.inject.Provider;
import app.core.TranslationService;

public final class DownloadQualityInjector {

  private Provider<TranslationService> translatorProvider;

  public static void injectTranslator(DownloadQualityFragment instance, TranslationService translator) {
    // Assigns translator to the fragment's translator field as given; null is stored unchecked.
    instance.translator = translator;
  }
}
