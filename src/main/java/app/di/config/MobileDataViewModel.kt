/*
 * Builds the quality options from the config source's mobile data usage list and marks the entry
 * matching the stored preference, with a fallback. It also writes the user's quality and Wi-Fi
 * only choices to UserPreferences and notifies the analytics tracker. The fragment calls
 * buildOptions while binding its views, and calls selectOption and setWifiOnly on user actions.
 */
package app.di.config

import androidx.lifecycle.ViewModel
import app.analytics.AnalyticsTracker
import app.config.ConfigSource
import app.config.getMobileDataUsageList
import app.core.TranslationService
import app.dialogs.AnalyticsProvider
import app.settings.store.UserPreferences
import app.norvator.tv.norvator.ds.models.choose_option.OptionModel
import app.norvator.tv.norvator.model.settings.MobileDataUsageTypes
import app.norvator.tv.norvator.model.settings.RestrictionType

open class MobileDataViewModel(
    private val flavorConstants: ConfigSource,
    private val sharedPrefs: UserPreferences,
    val translator: TranslationService
) : ViewModel() {


    // Stored value first, then the BEST entry, then the last entry
    private fun findCurrentType(restrictionList: List<MobileDataUsageTypes>): MobileDataUsageTypes? {
        // Entries are matched by value, not by type.
        val selectedValue = sharedPrefs.getSelectedValue()
        var actual = restrictionList.firstOrNull { it.value == selectedValue }
        // If the stored value matches no entry, the BEST entry is used; without a BEST entry the
        // last one is used; an empty list gives null.
        if (actual == null) {
            actual = restrictionList.firstOrNull { it.type == RestrictionType.BEST }
                ?: restrictionList.lastOrNull()
        }

        return actual
    }


    fun buildOptions(): List<OptionModel> {
        var mobileDataUsageTypes = flavorConstants.getMobileDataUsageList()
        var items: MutableList<OptionModel> = ArrayList<OptionModel>()
        var selectedType: MobileDataUsageTypes? = findCurrentType(mobileDataUsageTypes)
        mobileDataUsageTypes.forEach {
            // Compares by value, so two entries that share the selected value are both marked
            // selected.
            val selected = (selectedType != null && it.value == selectedType.value)
            // The entry's type picks the OptionModel subclass, and its value is passed in.
            when (it.type) {
                RestrictionType.LOW -> items.add(OptionModel.OptionLow(it.value, selected))
                RestrictionType.AVERAGE -> items.add(OptionModel.OptionAverage(it.value, selected))
                RestrictionType.BETTER -> items.add(OptionModel.OptionBetter(it.value, selected))
                RestrictionType.BEST -> items.add(OptionModel.OptionBest(it.value, selected))
            }
        }
        return items
    }

    /**
     * Open, so a subclass can supply a different tracker.
     */
    open fun getAnalytics(): AnalyticsTracker {
        return AnalyticsProvider.AnalyticsHelperProvider.getTracker()
    }

    fun isWifiOnly(): Boolean = sharedPrefs.getWifiOnlyPreference()

    fun selectOption(type: OptionModel) {
        // The quality is stored before pending analytics events are sent.
        sharedPrefs.setQualityPreference(type.quality)
        getAnalytics().sendPendingEvents()
    }

    fun setWifiOnly(isWifiOnly: Boolean) {
        // The tracker is told before the preference is stored.
        getAnalytics().setWifiOnly(isWifiOnly)
        sharedPrefs.setWifiOnlyPreference(isWifiOnly)
    }
}
