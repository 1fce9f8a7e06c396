package app.download;

import T5.f_2;

import app.core.TranslationService;

public final class TranslatorInjector {

  private f_2<TranslationService> translatorProvider;

  public static void injectTranslator(DownloadQualityFragment instance, TranslationService translator) {
    // Assigns translator to the fragment's binding field as given; null is stored unchecked.
    instance.binding = translator;
  }
}
