/*
 * Shows the four download qualities as radio buttons, with one checked by key and built again on
 * every bind. The translator and preferences are injected in init, before bind can run. A click
 * stores the quality's enum name as the user's previous choice and then tells the optional
 * listener. Because the stored value is that same enum name, a later bind with a blank key checks
 * it again.
 */
package app.norvator.tv.norvator.tvapi.details.view

import android.content.Context
import android.util.AttributeSet
import android.widget.RadioButton
import android.widget.RadioGroup
import app.core.TranslationService
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.ds.models.choose_option.OptionModel
import app.norvator.tv.norvator.model.settings.RestrictionType
import app.settings.store.UserPreferences
import javax.inject.Inject

/**
 * The choice of download quality, from low to best. The chosen quality is kept as the user's
 * download quality.
 */
class DownloadQualityView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : RadioGroup(context, attrs) {

    interface QualityListener {
        fun onQualitySelected(qualityKey: String)
    }

    @Inject
    lateinit var translator: TranslationService

    @Inject
    lateinit var sharedPrefs: UserPreferences

    init {
        orientation = VERTICAL
        // Injection fills translator and sharedPrefs here; bind fails with an uninitialised
        // lateinit if it has not run.
        ExApplication.appComponent().inject(this)
    }

    /**
     * Shows the qualities with [key] chosen, or the one kept before when [key] is blank. Choosing
     * another keeps it and tells [listener].
     */
    fun bind(key: String, isEnabled: Boolean = true, listener: QualityListener? = null) {
        // A blank key falls back to the stored choice. A missing stored choice becomes an empty
        // string, which matches no tier, so no button is checked.
        val chosen = key.ifBlank { sharedPrefs.previousSelectedQuality.orEmpty() }
        // Buttons are rebuilt on every bind, so calling it again replaces them instead of adding
        // more.
        removeAllViews()
        options(chosen).forEach { option ->
            addView(RadioButton(context).apply {
                text = translator.translateArgs(option.title) + "\n" + translator.translateArgs(option.desc)
                // Only the option whose enum name equals the chosen key starts checked.
                isChecked = option.actual
                this.isEnabled = isEnabled
                // Clicks still reach select; isEnabled false is what keeps the buttons from being
                // clicked.
                setOnClickListener { select(option.type.name, listener) }
            })
        }
    }

    private fun select(qualityKey: String, listener: QualityListener?) {
        // The choice is stored before the listener hears of it, so the listener already sees it as
        // the previous quality.
        sharedPrefs.previousSelectedQuality = qualityKey
        listener?.onQualitySelected(qualityKey)
    }

    /**
     * The quality tiers; a download keeps no bitrate cap of its own.
     */
    private fun options(chosen: String): List<OptionModel> = listOf(
        OptionModel.OptionLow(NO_CAP, chosen == RestrictionType.LOW.name),
        OptionModel.OptionAverage(NO_CAP, chosen == RestrictionType.AVERAGE.name),
        OptionModel.OptionBetter(NO_CAP, chosen == RestrictionType.BETTER.name),
        OptionModel.OptionBest(NO_CAP, chosen == RestrictionType.BEST.name),
    )

    private companion object {
        const val NO_CAP = 0
    }
}
