/*
 * Builds a debug dialog that shows the stored ad deviation and lets the user type a new one.
 * createDeviationDialog reads the current value from UserPreferences and fills an inflated layout
 * with it. It then passes the dialog to TvApiTransaction.show before returning it. The positive
 * button hands the text field to parseAndSaveDeviation, which writes the parsed number back to the
 * same preferences; cancel has no listener, so it leaves the value unchanged.
 */
package app.debug.settings

import android.app.Activity
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.core.TranslationService
import app.res.ResourceLayouts
import app.res.ViewIds
import app.settings.store.UserPreferences
import app.norvator.tv.norvator.ExApplication
import ui.TvApiTransaction

class AdDeviationDialog {

    private val sharedPrefs: UserPreferences = ExApplication.container().userPreferences
    private var translator: TranslationService = ExApplication.container().translationService

    /**
     * Creates a dialog for entering the ad replacement deviation.
     */
    fun createDeviationDialog(activity: Activity): AlertDialog {
        // Read once when the dialog is built, so the "current_deviation" label shows the value at
        // opening time and is not updated after saving.
        val adDeviation = sharedPrefs.adDeviation

        // Create base layout.
        val baseLayout = LayoutInflater.from(activity).inflate(ResourceLayouts.adDeviationDialog, null)
        baseLayout.findViewById<TextView>(ViewIds.title).text = "Ad replacement deviation"
        baseLayout.findViewById<TextView>(ViewIds.description).text = "Specifies a stream start offset relative to the ad start (e.g. +2000 shifts the stream start 2 seconds forward, while -2000 starts the stream 2 seconds before the ad)."
        baseLayout.findViewById<TextView>(ViewIds.currentValue).text = "current_deviation: $adDeviation"
        val deviationEditText = baseLayout.findViewById<EditText>(ViewIds.valueInput)
        // This is only a hint: if the field is left empty, -3000 is not used, and parsing the
        // empty text fails.
        deviationEditText.hint = "-3000"

        // Create dialog.
        val alertDialog = AlertDialog.Builder(activity)
                .setView(baseLayout)
                .setNegativeButton(translator.translateArgs("sg.ui.action.cancel"), null)
                .setPositiveButton(translator.translateArgs("sg.ui.action.set")) { dialog, which -> parseAndSaveDeviation(deviationEditText) }
                .create()

        // Show dialog
        TvApiTransaction.show(activity, alertDialog)

        return alertDialog
    }

    private fun parseAndSaveDeviation(deviation: EditText) {
        try {
            // toLong takes an optional sign, so "+2000" gives 2000 and "-3000" gives -3000. Empty
            // text, "2.5" or spaces throw NumberFormatException.
            val longVal = deviation.text.toString().toLong()
            sharedPrefs.adDeviation = longVal
        } catch (e: Exception) {
            // On a parse failure nothing is written, so the previous deviation stays in effect and
            // the error is only printed.
            e.printStackTrace()
        }
    }
}
