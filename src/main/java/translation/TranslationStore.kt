/*
 * Read-only access to the translation map of the current language.
 */
package translation

/**
 * Holds the translations loaded for the current language, by key.
 */
interface TranslationStore {
    fun getTranslations(): Map<String, String>
}
