/*
 * Builds a dialog that lists the recent error responses kept by ErrorResponseLogger.
 * createErrorDialog formats each entry through formatLogLine and joins them into one text block
 * separated by blank lines. When there are no entries, it shows a fixed success message instead.
 * The dialog gets an OK button that dismisses it and is returned unshown, so the caller must show
 * it.
 */
package app.debug.settings

import app.errors.ErrorResponseLogger
import android.app.AlertDialog
import android.content.Context
import android.view.View
import android.widget.TextView
import app.core.TranslationService
import app.res.ResourceLayouts
import app.res.ViewIds
import app.settings.store.UserPreferences

class AmplitudeErrorDialog(
    private val sharedPrefs: UserPreferences,
    private val translator: TranslationService,
    private val errorResponseLogger: ErrorResponseLogger
) {

    companion object {
        /**
         * The three %s slots are filled in order with the code, the error and the missing field.
         */
        private const val ERROR_LOG_FORMAT = "Code: %s, Error: %s, Missing Field: %s"
        private const val AMPLITUDE_SUCCESS_MESSAGE = "All Amplitude events successfully uploaded"
    }

    /**
     * Creates and returns a dialog for displaying Amplitude error handling information.
     */
    fun createErrorDialog(context: Context): AlertDialog {
        val alertDialogBuilder = AlertDialog.Builder(context)
        val baseLayout = View.inflate(context, ResourceLayouts.errorLog, null)
        val errorLogScrollView: TextView = baseLayout.findViewById(ViewIds.logText)
        // Fetched once at creation, so errors logged later appear only in a newly created dialog.
        val lastErrorResponses = errorResponseLogger.recentErrors()

        val errorLogText: String =
                lastErrorResponses.joinToString(separator = "\n\n") {
                    // A null missing field becomes "", so code "400", error "bad" gives "Code:
                    // 400, Error: bad, Missing Field: " rather than ending in "null".
                    formatLogLine(it.code(), it.error(), it.missingField() ?: "") }

        // The choice is made on the list itself, not on the joined text, so an empty list always
        // yields the success message.
        val logMessage = if (lastErrorResponses.isEmpty()) AMPLITUDE_SUCCESS_MESSAGE else errorLogText
        errorLogScrollView.text = logMessage

        alertDialogBuilder.setView(baseLayout).setPositiveButton(translator.translateArgs("sg.ui.action.ok"),
                { dialog, _ -> dialog.dismiss() })

        return alertDialogBuilder.create()
    }

    /**
     * Formats the log line with the provided code, error, and missing field information.
     */
    private fun formatLogLine(code: String, error: String, missingField: String): String =
            String.format(ERROR_LOG_FORMAT, code, error, missingField)
}
