/*
 * Builds an alert dialog whose two checkboxes pick the standard variant, the advanced one, or
 * neither, and saves the choice.
 */
package app.debug.settings

import android.app.AlertDialog
import android.content.Context
import android.view.View
import android.widget.CheckBox
import app.property.VariantProperties
import app.property.VariantProperties.Variant
import app.res.ResourceLayouts
import app.res.ViewIds
import app.settings.store.UserPreferences

// Marks the boxes while they are updated in code so their listeners skip the change
private const val TAG = "ignore"

fun createVariantDialog(context: Context, sharedPrefs: UserPreferences): AlertDialog {
    val builder = AlertDialog.Builder(context)

    val root = View.inflate(context, ResourceLayouts.VARIANT_DIALOG, null)
    builder.setView(root)

    val standard = root.findViewById<CheckBox>(ViewIds.STANDARD_BOX).apply {
        setOnCheckedChangeListener { _, checked -> if(tag != TAG) applyVariant(sharedPrefs, this, root.findViewById(ViewIds.ADVANCED_BOX), if (checked) Variant.STANDARD else null) }
    }

    val advanced = root.findViewById<CheckBox>(ViewIds.ADVANCED_BOX).apply {
        setOnCheckedChangeListener { _, checked -> if(tag != TAG) applyVariant(sharedPrefs, root.findViewById(ViewIds.STANDARD_BOX), this, if (checked) Variant.ADVANCED else null) }
    }
    val variant = Variant.fromValue(sharedPrefs.getVariantSetting())
    // Opening sets the boxes from the saved setting with null preferences, so the setting is not
    // rewritten. VariantProperties.save still runs.
    applyVariant(null, standard, advanced, variant)

    return builder.create()
}

/**
 * Example: checking advanced while standard is checked makes the advanced listener pass ADVANCED.
 * Standard is then unchecked here, its listener skips the change because of the tag, and ADVANCED
 * is saved. Unchecking the only checked box passes null, which leaves both boxes empty.
 */
private fun applyVariant(sharedPrefs: UserPreferences?, standard: CheckBox, advanced: CheckBox, variant: Variant?) {
    standard.tag = TAG
    advanced.tag = TAG
    standard.isChecked = variant == Variant.STANDARD
    advanced.isChecked = variant == Variant.ADVANCED
    sharedPrefs?.setVariantSetting(variant?.type)
    VariantProperties.save(variant)
    // Clearing the tags lets the next user click reach the listeners again.
    standard.tag = ""
    advanced.tag = ""
}
