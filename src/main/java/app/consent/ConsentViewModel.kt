/*
 * Builds a two-item consent list from the stored answer and translated texts and publishes it as
 * LiveData. The init block fills it, so observers get a list at once, and refresh rebuilds it from
 * the stored answer.
 */
package app.consent

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.core.TranslationService
import app.norvator.tv.norvator.ExApplication
import app.settings.store.UserPreferences
import consentlist.ConsentItem

/**
 * The consents the app asks for, with the answers stored on this device: the use of the viewing
 * data, which also decides whether analytics run.
 */
class ConsentViewModel(
    private val sharedPrefs: UserPreferences,
    private val translator: TranslationService,
) : ViewModel() {

    private val _consents = MutableLiveData<List<ConsentItem>>()
    val consents: LiveData<List<ConsentItem>> = _consents

    init {
        refresh()
    }

    /**
     * Reads the answers again, after the user changed one.
     */
    fun refresh() {
        // Assigning value rather than posting needs the main thread and reaches observers at once.
        // A header with the description comes first, then the data consent, whose third text is
        // the label of its current answer.
        _consents.value = listOf(
            ConsentItem.Type(translator.translateArgs("sg.ui.consent.respect_data.desc")),
            ConsentItem.Consent(
                RESPECT_DATA,
                translator.translateArgs("sg.ui.consent.respect_data"),
                translator.translateArgs(if (sharedPrefs.isConsentGiven()) "sg.ui.action.allow" else "sg.ui.action.disallow"),
            ),
        )
    }

    companion object {
        /**
         * The id the Consent item carries.
         */
        const val RESPECT_DATA = "respect_data"

        val Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                // The dependencies come from the application component, not from the caller.
                val component = ExApplication.appComponent()
                // modelClass isn't checked, so this factory serves only ConsentViewModel.
                return ConsentViewModel(component.getUserPreferences(), component.getTranslationService()) as T
            }
        }
    }
}
