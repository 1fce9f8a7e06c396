/*
 * Builds a list dialog titled "Developer options" whose items open developer dialogs. The linked
 * map keeps insertion order, so the index the list reports picks the same entry from keys and
 * values, e.g. tapping the third item runs the environment-info lambda.
 */
package app.debug.settings

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import app.dialogs.DialogHost
import app.norvator.tv.norvator.ExApplication

/**
 * The developer menu: one entry for each developer dialog. The host is the activity that shows
 * them.
 */
object DeveloperDialogs {

    fun create(host: DialogHost): AlertDialog {
        // The host must be an Activity, or this cast throws.
        val activity = host as Activity
        // The component is read once when the menu is built; its getters run only when an entry is
        // tapped.
        val component = ExApplication.appComponent()
        val entries = linkedMapOf<String, () -> Unit>(
            "TVAPI endpoint" to {
                TvApiSettingsDialog().createSelectionDialog(activity, TvApiSettingsDialog.SelectionType.ENDPOINT)
            },
            "Environment" to {
                TvApiSettingsDialog().createSelectionDialog(activity, TvApiSettingsDialog.SelectionType.ENV)
            },
            "Environment info" to { EnvironmentDialog(activity, component.coroutineScope) },
            "Ad replacement deviation" to { AdDeviationDialog().createDeviationDialog(activity) },
            "Chromecast id" to { IdEditDialog().createDialog(activity, IdEditDialog.IdType.CHROMECAST_ID) },
            "Variant" to { createVariantDialog(activity, component.getUserPreferences()).show() },
            "Switches" to {
                // Like the variant and error entries, this one calls show on the dialog its
                // builder returns; the other entries only call their builder.
                createSwitchesDialog(activity, component.getUserPreferences(), component.getTranslationService()).show()
            },
            "Amplitude errors" to { component.amplitudeErrorDialog.createErrorDialog(activity).show() },
        )
        return AlertDialog.Builder(activity)
            .setTitle("Developer options")
            .setItems(entries.keys.toTypedArray()) { _, which -> entries.values.elementAt(which)() }
            .create()
    }
}
