/*
 * Holds the settings screen's state as flows read from the stored preferences and the flavour
 * configuration, plus a loading flag and a message stream that logout uses. Logout runs in
 * viewModelScope, so clearing the view model cancels it.
 */
package app.settings.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.config.ConfigSource
import app.core.TranslationService
import app.di.members.SessionHandler
import app.settings.store.UserPreferences
import app.norvator.tv.norvator.model.tvapi.lang.RegionModel
import app.norvator.tv.norvator.model.user.UserModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch

/**
 * The settings screen's state, read from the stored preferences and the flavour.
 */
class SettingsViewModel(
    private val sharedPrefs: UserPreferences,
    private val flavorConstants: ConfigSource,
    private val sessionHandler: SessionHandler,
    private val translator: TranslationService
) : ViewModel() {

    /**
     * Emits when the labels must be applied again: at start, on a language change and when the
     * members-on-launch summary changes.
     */
    val labels: Flow<String> = sharedPrefs.subscribe { "${getLanguage()} $isMembersOnLaunchEnabled" }

    /**
     * Puts region, country and region language into one model, built from the preferences through
     * subscribe.
     */
    val region: Flow<RegionModel> =
        sharedPrefs.subscribe { RegionModel(selectedRegion, selectedCountry, selectedRegionLanguage) }

    /**
     * The signed-in user, or null when nobody is signed in.
     */
    val user: Flow<UserModel?> = sharedPrefs.subscribe { if (isLoggedIn()) UserModel(userName, null) else null }

    /**
     * Fixed by the flavour, so it emits one value and then completes.
     */
    val introVisible: Flow<Boolean> = flowOf(flavorConstants.isIntroduction)

    /**
     * True while logout runs; it is reset in finally, so it also drops after a failure.
     */
    val loading = MutableStateFlow(false)

    /**
     * A shared flow with no replay, so a message emitted while nobody collects is lost.
     */
    val messages = MutableSharedFlow<String>()

    val faqUrl: String get() = flavorConstants.faqUrl

    fun toggleMembersOnLaunch() {
        sharedPrefs.displayMembersScreenAtEachStart = !sharedPrefs.displayMembersScreenAtEachStart
    }

    /**
     * Ends the session; the host screen then leaves for the login.
     */
    fun logout() {
        viewModelScope.launch {
            loading.value = true
            try {
                sessionHandler.resetSession()
            } catch (e: Exception) {
                // A failed reset shows a translated generic error, and finally still clears the
                // loading flag.
                messages.emit(translator.translate("sg.ui.error.something.wrong"))
            } finally {
                loading.value = false
            }
        }
    }
}
