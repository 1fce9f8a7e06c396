/*
 * Builds and shows a dialog for editing an id kept in user preferences; IdType has only the cast
 * id. createDialog reads the saved value, fills the title, hint and description for the chosen
 * IdType, and picks its buttons by whether a value is saved. Set or change saves the field's text,
 * remove clears the stored id, and cancel only closes. The dialog is shown through
 * TvApiTransaction and also returned to the caller.
 */
package app.debug.settings

import android.app.Activity
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.core.TranslationService
import ui.TvApiTransaction
import app.settings.store.UserPreferences
import app.norvator.tv.norvator.ExApplication
import app.res.ResourceLayouts
import app.res.ViewIds

class IdEditDialog {
    private val sharedPrefs: UserPreferences = ExApplication.appComponent().getUserPreferences()
    private var translator: TranslationService = ExApplication.appComponent().getTranslationService()

    fun createDialog(activity: Activity, type: IdType): AlertDialog {
        val savedId = getSavedValue(type)
        val emptyId = getEmptyValue()

        val view = LayoutInflater.from(activity).inflate(ResourceLayouts.ID_EDIT_DIALOG, null, false)
        val title = view.findViewById<TextView>(ViewIds.ID_EDIT_TITLE)
        applyTitle(title, type)

        val editText = view.findViewById<EditText>(ViewIds.ID_EDIT_TEXT)
        applyHint(editText, type)

        // With a saved id, the description is translated with that id as its argument; without
        // one, it is translated with no argument.
        val description =
                if (savedId == null) translator.translateArgs("sg.ui.developer.idx.desc")
                else translator.translateArgs("sg.ui.developer.idx.desc", savedId)
        view.findViewById<TextView>(ViewIds.ID_EDIT_DESCRIPTION).text = description

        val dialog = AlertDialog.Builder(activity)
                .setView(view)
                .setNegativeButton(translator.translateArgs("sg.ui.action.cancel"), null)
                .let { builder ->
                    val title = if(savedId != null) translator.translateArgs("sg.ui.action.change") else translator.translateArgs("sg.ui.action.set")
                    builder.setPositiveButton(title) { _, _ ->
                        saveValue(editText, type)
                    }
                }
                .apply {
                    // Only a saved id prefills the field and adds the neutral remove button.
                    savedId?.let {
                        editText.setText(savedId.replace(emptyId, ""))
                        this.setNeutralButton(translator.translateArgs("sg.ui.developer.idx.remove.id")) { _, _ ->
                            clearValue(type)
                        }
                    }
                }
                .create()

        TvApiTransaction.show(activity, dialog)

        return dialog
    }

    /**
     * Each of the five when blocks in this class branches on IdType, so a new constant needs a
     * branch in all of them.
     */
    private fun getSavedValue(type: IdType): String? {
        return when(type) {
            IdType.CHROMECAST_ID -> sharedPrefs.getCastId()
        }
    }

    private fun getEmptyValue(): String {
        return ""
    }

    private fun clearValue(type: IdType) {
        return when(type) {
            IdType.CHROMECAST_ID -> sharedPrefs.setCastId("")
        }
    }

    private fun saveValue(editText: EditText, type: IdType) {
        val value = editText.text.toString()
        when(type) {
            IdType.CHROMECAST_ID -> sharedPrefs.setCastId(value)
        }
    }

    private fun applyHint(editText: EditText, type: IdType) {
        when(type) {
            IdType.CHROMECAST_ID -> editText.hint = translator.translateArgs("sg.ui.developer.cast.id")
        }
    }

    private fun applyTitle(textView: TextView, type: IdType) {
        when(type) {
            IdType.CHROMECAST_ID -> textView.setText(translator.translateArgs("sg.ui.developer.cast.conf"))
        }
    }

    enum class IdType {
        CHROMECAST_ID
    }
}
