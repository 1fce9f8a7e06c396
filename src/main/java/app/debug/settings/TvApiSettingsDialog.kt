/*
 * Debug dialog for choosing either a TV API endpoint or an environment, selected by SelectionType.
 * createSelectionDialog gets the title, the option list and the pre-checked index from the
 * type-specific helpers. Each tap on an item calls applySelection, which writes to UserPreferences
 * at once, before Save is pressed. Save then runs handleSelection, which resets the session on the
 * application coroutine scope. The ENV list depends on isProxyEnvironment, which optionsFor,
 * currentIndex and applySelection each read separately, so the indices line up only while that
 * flag stays the same.
 */
package app.debug.settings

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import app.config.ConfigSource
import app.core.TranslationService
import app.di.members.SessionHandler
import app.dialogs.DialogManager
import app.settings.store.UserPreferences
import app.norvator.tv.norvator.ExApplication
import kotlinx.coroutines.launch
import ui.TvApiTransaction

class TvApiSettingsDialog() {

    private val sharedPrefs: UserPreferences = ExApplication.container().userPreferences
    private var translator: TranslationService = ExApplication.container().translationService
    private var flavorConstants: ConfigSource = ExApplication.container().configSource
    private val tvApiSessionHandler: SessionHandler = ExApplication.container().sessionHandler

    /**
     * Each value selects its own title, option list, stored preference and follow-up action after
     * Save.
     */
    enum class SelectionType {
        ENDPOINT,
        ENV
    }

    private fun titleFor(type: SelectionType): String {
        return when (type) {
            SelectionType.ENDPOINT -> "Choose TVAPI endpoint:"
            SelectionType.ENV -> "Choose environment:"
        }
    }

    private fun optionsFor(type: SelectionType): List<String?> {
        return when (type) {
            SelectionType.ENDPOINT -> flavorConstants.alternativeTvapiEndpoints
            SelectionType.ENV ->
                if (sharedPrefs.isProxyEnvironment()) flavorConstants.envsAndroidProxy
                else flavorConstants.envs
        }
    }

    private fun currentIndex(type: SelectionType): Int {
        return when (type) {
            SelectionType.ENDPOINT -> {
                val selected = sharedPrefs.selectedEndpoint
                // A null stored endpoint maps to index 0, the entry that applySelection also
                // stores as null.
                if (selected != null) flavorConstants.alternativeTvapiEndpoints.indexOf(selected) else 0
            }
            SelectionType.ENV -> {
                val selected = sharedPrefs.platform
                    val options = if (sharedPrefs.isProxyEnvironment()) flavorConstants.envsAndroidProxy else flavorConstants.envs
                    // indexOf gives -1 when the stored value is not in the list; with -1 as the
                    // checked item, setSingleChoiceItems leaves no item checked.
                    options.indexOf(selected)
            }
        }
    }

    private fun applySelection(selectedIndex: Int, type: SelectionType) {
        when (type) {
            SelectionType.ENDPOINT -> {
                // Index 0 is saved as null rather than as the list entry, so the first endpoint
                // acts as "no override".
                sharedPrefs.selectedEndpoint =
                    if (selectedIndex == 0) null else flavorConstants.alternativeTvapiEndpoints[selectedIndex]
            }
            SelectionType.ENV -> {
                val options = if (sharedPrefs.isProxyEnvironment()) flavorConstants.envsAndroidProxy else flavorConstants.envs
                // getOrNull stores null for an index outside the list instead of throwing.
                sharedPrefs.selectedEnv = options.getOrNull(selectedIndex)
            }
        }
    }

    private fun handleSelection(activity: Activity, type: SelectionType) {
        when (type) {
            SelectionType.ENDPOINT -> {
                ExApplication.container().coroutineScope.launch {
                    // ENDPOINT resets with true, while ENV uses the default argument. The launch
                    // does not block, so the warning is shown without waiting for the reset.
                    tvApiSessionHandler.resetSession(true)
                }
                DialogManager.showWarning(
                    activity,
                    "The app will be closed. To reset/edit TVAPI environment use the developer options again or reinstall the app"
                )
            }
            SelectionType.ENV -> {
                ExApplication.container().coroutineScope.launch {
                    tvApiSessionHandler.resetSession()
                    // Both calls run in one coroutine, so refresh is called only after
                    // resetSession returns.
                    tvApiSessionHandler.refresh()
                }
            }
        }
    }

    fun createSelectionDialog(activity: Activity, type: SelectionType): AlertDialog {
        val title = titleFor(type)
        val checked = currentIndex(type)
        val options = optionsFor(type).map {
            // Only the labels change: null or blank entries read "Default (empty - production)".
            // Positions stay the same, so tapped indices still match optionsFor.
            if (it.isNullOrBlank()) "Default (empty - production)" else it
        }.toTypedArray()

        // There is no cancel button. Because taps are saved as they happen, closing without Save
        // keeps the new preference but skips the session reset.
        val alertDialog = AlertDialog.Builder(activity)
            .setTitle(title)
            .setSingleChoiceItems(options, checked) { _, selected -> applySelection(selected, type) }
            .setPositiveButton(translator.translateArgs("sg.ui.action.save")) { dialog, _ ->
                handleSelection(activity, type)
                dialog.dismiss()
            }
            .create()

        // The dialog is handed to TvApiTransaction.show here, before it is returned to the caller.
        TvApiTransaction.show(activity, alertDialog)

        return alertDialog
    }
}
