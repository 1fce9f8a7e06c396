package app.di.members

import app.config.ConfigSource
import app.core.TranslationService
import app.norvator.tv.norvator.migration_process.rebranding.RebrandingUseCase
import app.settings.store.UserPreferences
import com.google.gson.Gson
import json.JsonMerger
import kotlinx.coroutines.flow.MutableStateFlow
import translations.TranslationsUseCase
import java.util.Locale

class TranslationsManager(
    sharedPrefs: UserPreferences,
    gson: Gson,
    jsonMerger: JsonMerger,
    translationsUseCase: TranslationsUseCase,
    translator: TranslationService,
    flavorConstants: ConfigSource,
    rebrandingUseCase: RebrandingUseCase,
    mutableAppLocale: MutableStateFlow<Locale>
)
