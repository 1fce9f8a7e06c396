/*
 * Process-wide holder: setTranslations must run before getTranslations, which otherwise throws
 * IllegalStateException. Volatile makes the stored value visible to every thread.
 */
package core

import app.core.TranslationService

/**
 * The translations for code that is not injected; the app sets them when it starts.
 */
object AppInjector {
    @Volatile
    private var translations: TranslationService? = null

    fun setTranslations(translationService: TranslationService) {
        translations = translationService
    }

    fun getTranslations(): TranslationService =
        translations ?: error("translations are not set")
}
