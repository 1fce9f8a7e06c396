/*
 * Holds parental-control screen state as LiveData, backed either by settings saved through
 * SettingsManager or by local UserPreferences. sharedPrefs.isRemoteSettings() picks the backend
 * again on each call. The init block loads the first Settings, and the setters write the new value
 * before publishing the selected level and enabled flag. A remote save that returns null publishes
 * nothing and fires onError instead. Every update goes through postValue, so these methods may run
 * off the main thread.
 */
package app.vallenor

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.settings.store.UserPreferences
import app.settings.SettingsManager
import app.norvator.tv.norvator.model.parentalControl.PGIconType
import app.norvator.tv.norvator.model.tvapi.Settings
import livedata.SingleLiveEvent
import kotlinx.coroutines.launch

class ParentalViewModel(private val sharedPrefs: UserPreferences,
                        private val settingsManager: SettingsManager) : ViewModel() {
    private val mutableSelectedLevel = MutableLiveData<Int>()
    private val mutableCheckEnabled = MutableLiveData<Boolean>()
    private val mutableParentalSettings = MutableLiveData<Settings>()
    /**
     * Receives Unit whenever a remote save returns null.
     */
    val onError = SingleLiveEvent<Unit>()

    val parentalSettings: LiveData<Settings>
        get() = mutableParentalSettings

    val selectedLevel: LiveData<Int>
        get() = mutableSelectedLevel

    val checkEnabled: LiveData<Boolean>
        get() = mutableCheckEnabled

    /**
     * Returns the same LiveData instance as checkEnabled.
     */
    val parentalControlEnabled: LiveData<Boolean>
        get() = checkEnabled

    /**
     * Rebuilt from the current guidance-level preference on every read.
     */
    val pgRatingIcons: Map<Int, String>
        get() = PGIconType.mapPgGuidanceRating(sharedPrefs.getPgGuidanceLevel())

    init {
        // If the remote fetch returns null, nothing is posted and parentalSettings stays without a
        // value.
        if (sharedPrefs.isRemoteSettings()) {
            viewModelScope.launch {
                settingsManager.fetchSettings()?.let { mutableParentalSettings.postValue(it) }
            }
        } else {
            mutableParentalSettings.postValue(
                Settings(
                    parentalControlEnabled = sharedPrefs.isParentalEnabled(),
                    valleNorAge = sharedPrefs.getDefaultPgLevel().let {
                        // A negative stored level such as -1 becomes 0, which ParentalGuard reads
                        // as no age limit.
                        if (it > -1) it else 0
                    }
                )
            )
        }
    }

    /**
     * The LiveData changes only after the save returns non-null, so the screen never shows a level
     * the save did not return.
     */
    private fun updateParentalSettings(isParentalEnabled: Boolean, parentalLevel: Int) {
        viewModelScope.launch {
            val savedSettings = settingsManager.saveParentalSettings(true, parentalLevel)
            if (savedSettings != null) {
                mutableCheckEnabled.postValue(isParentalEnabled)
                mutableSelectedLevel.postValue(parentalLevel)
            } else onError.postValue(Unit)
        }
    }

    /**
     * The local path writes preferences synchronously and has no failure branch, so onError is
     * never fired here.
     */
    private fun applyLocalSettings(isParentalEnabled: Boolean, defaultPGLevel: Int) {
        mutableCheckEnabled.postValue(isParentalEnabled)
        sharedPrefs.setPrefEnabled(true)
        sharedPrefs.setDefaultLevel(defaultPGLevel)
        mutableCheckEnabled.postValue(isParentalEnabled)
        mutableSelectedLevel.postValue(defaultPGLevel)
    }

    fun setParentalControlEnabled(enabled: Boolean) {
        // Enabling restores the last selected level and disabling uses 0. For example, with a last
        // selection of 12, enabling posts 12 and disabling posts 0.
        val selectedLevel = if (enabled)
            sharedPrefs.getLastSelectedLevel()
        else
            0

        if (sharedPrefs.isRemoteSettings())
            updateParentalSettings(enabled, selectedLevel)
        else
            applyLocalSettings(enabled, selectedLevel)
    }

    fun onParentalControlEnabled(enabled: Boolean) = setParentalControlEnabled(enabled)

    /**
     * Uses the same remote and local split as setParentalControlEnabled, but publishes only the
     * level.
     */
    fun setSelectedLevel(selectedLevel: Int) {
        if (sharedPrefs.isRemoteSettings()) {
            viewModelScope.launch {
                val savedSettings = settingsManager.saveParentalSettings(true, selectedLevel)
                if (savedSettings != null) mutableSelectedLevel.postValue(selectedLevel)
                else onError.postValue(Unit)
            }
        } else {
            sharedPrefs.setDefaultLevel(selectedLevel)
            mutableSelectedLevel.postValue(selectedLevel)
        }
    }
}
