/*
 * Builds, without showing it, an alert dialog with two switches bound to user preferences.
 */
package app.debug.settings

import android.app.AlertDialog
import android.content.Context
import android.view.View
import androidx.appcompat.widget.SwitchCompat
import app.core.TranslationService
import app.res.ResourceLayouts
import app.res.ViewIds
import app.settings.store.UserPreferences

fun createSwitchesDialog(context: Context, sharedPrefs: UserPreferences, translator: TranslationService): AlertDialog {
    val builder = AlertDialog.Builder(context)

    val root = View.inflate(context, ResourceLayouts.SWITCHES_DIALOG, null)
    val firstSwitch = root.findViewById<SwitchCompat>(ViewIds.SWITCH_FIRST)
    val secondSwitch = root.findViewById<SwitchCompat>(ViewIds.SWITCH_SECOND)

    builder.setView(root)

    // The state is set before the listener is attached, so opening the dialog writes nothing back.
    firstSwitch.isChecked = sharedPrefs.isFirstSwitchEnabled()
    // Each toggle is saved at once. The OK button only dismisses, so there is nothing to cancel.
    firstSwitch.setOnCheckedChangeListener { _, isChecked ->
        sharedPrefs.setFirstSwitch(isChecked)
    }

    secondSwitch.isChecked = sharedPrefs.isSecondSwitchEnabled()
    secondSwitch.setOnCheckedChangeListener { _, isChecked ->
        sharedPrefs.setSecondSwitch(isChecked)
    }

    builder.setPositiveButton(translator.translateArgs("sg.ui.action.ok")) { dialog, _ ->
        dialog.dismiss()
    }

    return builder.create()
}
