/*
 * Declares a ViewModel whose constructor takes ten dependencies, among them an asset transaction,
 * an EPG controller, a collection string, event flows and a coroutine dispatcher.
 */
package app.tv.providers

import androidx.lifecycle.ViewModel
import app.config.ConfigSource
import app.core.TranslationService
import app.data.AssetTransaction
import app.favourites.FavouriteRepository
import app.settings.store.UserPreferences
import controllers.EpgController
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import translations.NewTranslationsEvent

/**
 * The parameters are not declared as properties, so no member can reach them after construction.
 */
class LiveTvViewModel(
    assetTransaction: AssetTransaction,
    epgController: EpgController,
    livetvCollection: String,
    translationService: TranslationService,
    processResumedEvent: Flow<Unit>,
    sharedPrefs: UserPreferences,
    favouriteRepository: FavouriteRepository,
    coroutineDispatcher: CoroutineDispatcher,
    newTranslationsEvent: NewTranslationsEvent,
    configSource: ConfigSource
) : ViewModel()
