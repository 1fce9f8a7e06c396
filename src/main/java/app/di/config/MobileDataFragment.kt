/*
 * Shows the mobile data quality settings screen: after the layout is inflated, bindViews finds the
 * rows, sets translated texts and fills one row per quality tier from the view model's option
 * list, then sets up a Wi-Fi only switch. Clicking a row stores that option through the view model
 * and moves the selected icon locally. Toggling the switch stores the flag and dims and disables
 * the quality block. The view fields stay null until bindViews runs, and later uses mostly go
 * through safe calls, so a row that is not found is skipped.
 */
package app.di.config

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.viewModels
import app.base.BaseFragment
import app.analytics.EventSource
import app.di.members.BackPressHandler
import app.dialogs.ViewModelFactory
import app.res.ResourceLayouts
import app.res.ViewIds
import app.norvator.tv.norvator.ds.models.choose_option.OptionModel
import app.norvator.tv.norvator.model.settings.RestrictionType
import app.norvator.tv.norvator.tvapi.TopComponentToolbar
import views.ViewUtils
import accessibility.AccessibilityRole
import tv.norvator.norvator_components.FontImageView

class MobileDataFragment : BaseFragment(), BackPressHandler, EventSource {

    /**
     * Target of applyBackgroundState; its enabled state and alpha follow the Wi-Fi only flag.
     */
    private var ll_background_layout: LinearLayout? = null

    /**
     * Set only in bindViews; the divider fields pair with the row below them, and the BEST row has
     * no divider.
     */
    private var ll_best_quality: ConstraintLayout? = null
    private var better_quality_divider: View? = null
    private var ll_better_quality: ConstraintLayout? = null
    private var average_quality_divider: View? = null
    private var ll_average_quality: ConstraintLayout? = null
    private var low_quality_divider: View? = null
    private var ll_low_quality: ConstraintLayout? = null
    private var quality_choice_desc: TextView? = null
    private var wifi_only_checkbox: ConstraintLayout? = null

    // Named apart from getViewModel() below, which reads it.
    @get:JvmName("mobileDataViewModel")
    private val viewModel: MobileDataViewModel by viewModels { ViewModelFactory }

    // Wi-Fi only mode disables and dims the quality options
    private fun applyBackgroundState(isWifiOnly: Boolean) {
        // Does nothing while the field is still null, that is, before bindViews has run.
        ll_background_layout?.apply {
            ViewUtils.setEnabledState(this, !isWifiOnly)
            alpha = if (isWifiOnly) {
                0.5f
            } else {
                1f
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(ResourceLayouts.fragment_mobile_data, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bindViews(view)
    }

    private fun bindViews(view: View) {

        quality_choice_desc = view.findViewById(ViewIds.quality_choice_desc)
        // Looked up through ViewUtils with the RADIO role and cast nullable, so a null result
        // leaves the field null instead of throwing.
        ll_low_quality =
            ViewUtils.findViewWithRole(view, ViewIds.ll_low_quality, AccessibilityRole.RADIO) as ConstraintLayout?
        low_quality_divider = view.findViewById(ViewIds.low_quality_divider)
        ll_average_quality =
            ViewUtils.findViewWithRole(view, ViewIds.ll_average_quality, AccessibilityRole.RADIO) as ConstraintLayout?
        average_quality_divider = view.findViewById(ViewIds.average_quality_divider)
        ll_better_quality =
            ViewUtils.findViewWithRole(view, ViewIds.ll_better_quality, AccessibilityRole.RADIO) as ConstraintLayout?
        better_quality_divider = view.findViewById(ViewIds.better_quality_divider)
        ll_best_quality =
            ViewUtils.findViewWithRole(view, ViewIds.ll_best_quality, AccessibilityRole.RADIO) as ConstraintLayout?
        wifi_only_checkbox = view.findViewById(ViewIds.wifi_only_checkbox)
        ll_background_layout = view.findViewById(ViewIds.ll_background_layout)

        view.findViewById<TopComponentToolbar>(ViewIds.toolbar).apply {
            // The back arrow behaves like the system back press on the hosting activity.
            this.setActionBack(::onToolbarBackClicked)
            this.setTitle(this.translator.translateArgs("sg.ui.mobiledata.title"))
        }

        quality_choice_desc?.setText(getViewModel().translator.translateArgs("sg.ui.mobiledata.section.title"))

        // Each option is sent to the row of its type, and only those rows are made visible; for
        // example a list holding only LOW and BEST leaves the AVERAGE and BETTER rows and their
        // dividers untouched.
        viewModel.buildOptions().takeIf { it.isNotEmpty() }?.forEach { option ->
            when (option.type) {
                RestrictionType.LOW -> bindOption(ll_low_quality, low_quality_divider, option)
                RestrictionType.AVERAGE -> bindOption(
                    ll_average_quality,
                    average_quality_divider,
                    option
                )
                RestrictionType.BETTER -> bindOption(
                    ll_better_quality,
                    better_quality_divider,
                    option
                )
                RestrictionType.BEST -> bindOption(ll_best_quality, null, option)
            }
        }

        // Reads the stored flag so the quality block starts dimmed if Wi-Fi only was saved
        // earlier.
        applyBackgroundState(getViewModel().isWifiOnly())
        bindWifiOnlyCheckbox()

    }

    /**
     * Screen name reported as the EventSource name.
     */
    override val name: String
        get() = "data-usage"

    /**
     * Uses EventSource's implementation of isEnabled.
     */
    override val isEnabled: Boolean
        get() = super<EventSource>.isEnabled

    private fun onToolbarBackClicked(view: View) {
        requireActivity().onBackPressed()
    }

    private fun getViewModel(): MobileDataViewModel {
        return viewModel
    }

    /**
     * Uses BackPressHandler's implementation of isTrackingEnabled.
     */
    override val isTrackingEnabled: Boolean
        get() = super<BackPressHandler>.isTrackingEnabled

    /**
     * Shows the icon only on the row whose type matches and hides it on the other three; choosing
     * AVERAGE shows that icon and hides LOW, BETTER and BEST.
     */
    private fun updateSelection(option: OptionModel) {

        setSelectedIcon(ll_low_quality, option.type == RestrictionType.LOW)
        setSelectedIcon(ll_average_quality, option.type == RestrictionType.AVERAGE)
        setSelectedIcon(ll_better_quality, option.type == RestrictionType.BETTER)
        setSelectedIcon(ll_best_quality, option.type == RestrictionType.BEST)
    }

    private fun setSelectedIcon(optionLayout: View?, actual: Boolean) {
        optionLayout?.run {
            findViewById<FontImageView>(ViewIds.selected_icon)?.apply {
                // INVISIBLE rather than GONE keeps the icon's space, so the row layout does not
                // shift when the selection moves.
                visibility = if (actual) View.VISIBLE else View.INVISIBLE
            }
        }
    }

    /**
     * The switch row reuses the same title and description ids as the option rows.
     */
    private fun bindWifiOnlyCheckbox() {
        wifi_only_checkbox?.apply {
            findViewById<TextView>(ViewIds.title).apply {
                this.text =
                    getViewModel().translator.translateArgs("sg.ui.mobiledata.wifi.only")
            }
            findViewById<TextView>(ViewIds.description).apply {
                this.text = getViewModel().translator.translateArgs("sg.ui.mobiledata.wifi.desc")
                visibility = View.VISIBLE
            }
            findViewById<SwitchCompat>(ViewIds.switch_toggle)?.apply {
                // The checked state is set before the listener is attached, so this first
                // assignment does not call onWifiOnlyChanged or send an analytics update.
                this.isChecked = getViewModel().isWifiOnly()

                this.setOnCheckedChangeListener(::onWifiOnlyChanged)

                this.contentDescription =
                    getViewModel().translator.translateArgs("sg.ui.mobiledata.wifi.only")
            }
        }
    }

    /**
     * Stores the new flag, then redraws the quality block to match it.
     */
    private fun onWifiOnlyChanged(view: CompoundButton, isChecked: Boolean) {
        getViewModel().setWifiOnly(isChecked)
        applyBackgroundState(isChecked)
    }

    /**
     * Shows the row, fills title and description from the option's translation keys and marks it
     * selected when option.actual is true.
     */
    private fun bindOption(optionLayout: View?, divider: View?, option: OptionModel) {
        optionLayout?.run {
            visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.title).apply {
                this.text = getViewModel().translator.translateArgs(option.title)
            }
            findViewById<TextView>(ViewIds.description).apply {
                this.text = getViewModel().translator.translateArgs(option.desc)
            }
            setSelectedIcon(this, option.actual)
            // The listener captures this option, so a later click stores the quality it held when
            // it was bound.
            setOnClickListener { view -> onOptionClicked(option, view) }
        }
        divider?.apply {
            visibility = View.VISIBLE
        }
    }

    /**
     * Updates the icons directly from the clicked model instead of rebuilding the options from the
     * view model.
     */
    private fun onOptionClicked(model: OptionModel, view: View) {
        getViewModel().selectOption(model)
        updateSelection(model)
    }

    /**
     * Event parameters come from EventSource's implementation.
     */
    override val params: Map<String, String>?
        get() = super<EventSource>.params
}
