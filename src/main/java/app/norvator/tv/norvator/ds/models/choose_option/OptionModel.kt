/*
 * Each subclass fixes its restriction tier and the translation keys for its title and description.
 * Callers supply only the bitrate cap and whether the option is selected.
 */
package app.norvator.tv.norvator.ds.models.choose_option

import app.norvator.tv.norvator.model.settings.RestrictionType

/**
 * One row of the mobile-data quality choice: its tier, translation keys, bitrate cap and whether
 * it is the current choice.
 */
sealed class OptionModel(
    val type: RestrictionType,
    val title: String,
    val desc: String,
    val quality: Int,
    val actual: Boolean
) {
    /**
     * value becomes quality and selected becomes actual; the three subclasses below do the same
     * for AVERAGE, BETTER and BEST, one subclass per RestrictionType.
     */
    class OptionLow(value: Int, selected: Boolean) :
        OptionModel(RestrictionType.LOW, "sg.ui.settings.mobile_data.low", "sg.ui.settings.mobile_data.low.desc", value, selected)

    class OptionAverage(value: Int, selected: Boolean) :
        OptionModel(RestrictionType.AVERAGE, "sg.ui.settings.mobile_data.average", "sg.ui.settings.mobile_data.average.desc", value, selected)

    class OptionBetter(value: Int, selected: Boolean) :
        OptionModel(RestrictionType.BETTER, "sg.ui.settings.mobile_data.better", "sg.ui.settings.mobile_data.better.desc", value, selected)

    class OptionBest(value: Int, selected: Boolean) :
        OptionModel(RestrictionType.BEST, "sg.ui.settings.mobile_data.best", "sg.ui.settings.mobile_data.best.desc", value, selected)
}
