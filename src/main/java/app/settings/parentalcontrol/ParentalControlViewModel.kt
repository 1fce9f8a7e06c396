/*
 * Holds parental-control state for a settings screen: an enabled flag published as LiveData and an
 * age published as StateFlow. init, or its alias loadSettings, fills both from remote settings
 * through SettingsManager or from local UserPreferences, chosen by sharedPrefs.useSettings.
 * updatePcEnabled writes through the same branch and then republishes both values. The published
 * flag is true only when the config source's isValleNor is also true. PIN permission checks go to
 * ParentalControlDataAccess.
 */
package app.settings.parentalcontrol

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.config.ConfigSource
import app.core.ParentalControlDataAccess
import app.settings.SettingsManager
import app.settings.store.UserPreferences
import app.norvator.tv.norvator.model.parentalControl.PGIconType
import app.norvator.tv.norvator.model.tvapi.data
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class ParentalControlViewModel(
    private val flavorConstants: ConfigSource,
    private val settingsManager: SettingsManager,
    private val sharedPrefs: UserPreferences,
    private val parentalControlDataAccess: ParentalControlDataAccess,
) : ViewModel() {

    private val isPcEnabled = MutableLiveData<Boolean>()
    /**
     * Reads false until a value has been posted; postValue delivers on the main thread later, so
     * this can lag just after init or an update.
     */
    val pcEnabledNow: Boolean
        get() = isPcEnabled.value == true

    /**
     * Stays null until a load or update emits an age.
     */
    private val parentalAge = MutableStateFlow<Int?>(null)

    fun getParentalAge(): StateFlow<Int?> = parentalAge

    fun isPcEnabledNow(): Boolean = pcEnabledNow

    val pgGuidanceRatings: Map<Int, String>
        get() = PGIconType.mapPgGuidanceRating(sharedPrefs.pgGuidance)

    fun getParentalPin(): String {
        return sharedPrefs.parentalPin
    }

    // Loads the state from the remote settings, if any are available
    private suspend fun settingsObserver() {
        // When getSettings returns null, nothing is posted or emitted and both values keep their
        // previous state.
        settingsManager.getSettings()?.let { settings ->
            isPcEnabled.postValue(settings.parentalControlEnabled && flavorConstants.isValleNor)
            parentalAge.emit(settings.valleNorAge)
        }
    }

    private suspend fun prefsObserver() {
        isPcEnabled.postValue(sharedPrefs.isParentalControlEnabled && flavorConstants.isValleNor)
        parentalAge.emit(sharedPrefs.valleNorAge)
    }

    fun getPcEnabled(): LiveData<Boolean> = isPcEnabled

    fun loadSettings() = init()

    fun init() {
        viewModelScope.launch {
            when (sharedPrefs.useSettings) {
                true -> {
                    settingsObserver()
                }
                else -> {
                    prefsObserver()
                }
            }
        }
    }

    suspend fun checkForParentalPinAllowed(): Boolean {
        // A null data counts as not allowed, because only an exact true passes.
        return parentalControlDataAccess.isParentalPinAllowed().data == true
    }

    suspend fun verifyParentalPin(): Boolean = checkForParentalPinAllowed()

    fun updatePcEnabled(enabled: Boolean) {
        when (sharedPrefs.useSettings) {
            true -> {
                viewModelScope.launch {
                    // The default applies only when the settings or their age are null; for
                    // example, enabling with no stored age sends 18, and disabling sends 0.
                    val currentAge = settingsManager.getSettings()?.valleNorAge ?: when (enabled) {
                        true -> DEFAULT_AGE // fill default value when enabled if age was not filled
                        else -> DISABLED_AGE // reset when disabled if age was not filled
                    }
                    settingsManager.updateValleNor(enabled, currentAge)?.let { settings ->
                        isPcEnabled.postValue(settings.parentalControlEnabled && flavorConstants.isValleNor)
                        parentalAge.emit(settings.valleNorAge)
                    }
                }
            }
            else -> {
                viewModelScope.launch {
                    sharedPrefs.isParentalControlEnabled = enabled
                    // Reads the flag back from preferences after the write instead of using the
                    // enabled argument.
                    isPcEnabled.postValue(sharedPrefs.isParentalControlEnabled && flavorConstants.isValleNor)
                    // Any stored age below zero, such as -1, is emitted as null, so collectors see
                    // no age.
                    parentalAge.emit(sharedPrefs.valleNorAge.takeIf { it > -1 })
                }
            }
        }
    }

    companion object {
        private const val DEFAULT_AGE = 18
        private const val DISABLED_AGE = 0
    }
}
