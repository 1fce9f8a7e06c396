/*
 * Fetches texts for the language of the shared app locale through TranslationsUseCase, stores them
 * in UserPreferences and then signals listeners. Only sharedPrefs, translationsUseCase and
 * mutableAppLocale are kept as properties.
 */
package app.di.members

import app.config.ConfigSource
import app.core.TranslationService
import app.norvator.tv.norvator.migration_process.rebranding.RebrandingUseCase
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import app.settings.store.UserPreferences
import com.google.gson.Gson
import json.JsonMerger
import kotlinx.coroutines.flow.MutableStateFlow
import translations.NewTranslationsEvent
import translations.TranslationsUseCase
import java.util.Locale

/**
 * Loads the texts of the app's language into the preferences, where the translator reads them.
 */
class TranslationsManager(
    private val sharedPrefs: UserPreferences,
    gson: Gson,
    jsonMerger: JsonMerger,
    private val translationsUseCase: TranslationsUseCase,
    translator: TranslationService,
    flavorConstants: ConfigSource,
    rebrandingUseCase: RebrandingUseCase,
    private val mutableAppLocale: MutableStateFlow<Locale>
) {

    /**
     * Each manager builds its own event, so listeners must subscribe to this manager's instance.
     */
    val newTranslationsEvent = NewTranslationsEvent()

    /**
     * Fetches and stores the texts, then signals [newTranslationsEvent]. When the fetch fails, the
     * texts stored before stay.
     */
    suspend fun loadTranslations() {
        // The locale is read once at the start, and only its language code is sent, such as de for
        // a German locale; a change during the fetch waits for the next call.
        val result = translationsUseCase.fetch(mutableAppLocale.value.language)
        if (result is SuccessResult) {
            sharedPrefs.setTranslations(result.data)
            // Signalled after storing, so listeners that read the preferences get the new texts.
            newTranslationsEvent.signal()
        }
    }
}
