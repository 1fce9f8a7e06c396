/*
 * Shows a parental rating setting: a switch turns the control on or off, and a number picker
 * chooses a minimum rating from the labels in the view model's pgRatingIcons map. onViewCreated
 * must build pgIndexMap in setupAdapter before setupViews, because setupViews sizes the picker
 * from it. Picker positions become labels through pgIndexMap and labels become rating keys through
 * pgMap. Confirmed choices go to the view model, and its flows drive the switch, subtitle, picker
 * position and progress bar.
 */
package app.vallenor

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.core.widget.ContentLoadingProgressBar
import androidx.fragment.app.viewModels
import app.analytics.EventSource
import app.base.BaseFragment
import app.di.members.BackPressHandler
import app.dialogs.FlowObserver
import app.dialogs.ViewModelFactory
import app.res.ResourceLayouts
import app.res.ViewIds
import app.norvator.tv.norvator.tvapi.settings.view.SettingsItemView
import com.google.android.material.button.MaterialButton

class ValleNorFragment : BaseFragment(), EventSource, BackPressHandler {

    override val name = "vallenor_page"
    override val contentLayoutRes: Int? = ResourceLayouts.fragment_parental_guidance
    override val title: String by lazy { resolveTitle() }

    private val pgViewModel: ParentalViewModel by viewModels { ViewModelFactory }
    /**
     * Maps a rating key to its display label, in pgRatingIcons iteration order; the keys are the
     * values passed to setSelectedLevel.
     */
    private var pgMap: Map<Int, String> = LinkedHashMap()
    /**
     * Maps a picker position (0 to size-1) to a label, filled in pgMap's iteration order.
     */
    private var pgIndexMap: HashMap<Int, String> = HashMap()

    private var pg_switch: SettingsItemView? = null
    private var minimal_age_text: SettingsItemView? = null
    private var progress_bar: ContentLoadingProgressBar? = null
    private var agePicker: NumberPicker? = null
    private var agePickerContainer: ConstraintLayout? = null
    private var spinnerArrayAdapter: ArrayAdapter<String>? = null

    /**
     * These two flags are read only during setup, so the switch starts off and the progress bar
     * starts hidden.
     */
    private var enabled: Boolean = false
    private var isLoading: Boolean = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews(view)
        setupAdapter()
        observeViewModel()
        setupViews(view)
    }

    private fun bindViews(view: View) {
        pg_switch = view.findViewById(ViewIds.pg_switch)
        minimal_age_text = view.findViewById(ViewIds.minimal_age_text)
        progress_bar = view.findViewById(ViewIds.progress_bar)
    }

    private fun setupAdapter() {
        setSwitchEnabled(enabled)
        progress_bar?.isVisible = isLoading

        pgMap = pgViewModel.pgRatingIcons

        // For example, pgMap {6:"6+", 12:"12+", 18:"18+"} gives positions 0→"6+", 1→"12+",
        // 2→"18+".
        var index = 0
        pgMap.values.forEach { value ->
            pgIndexMap[index] = value
            index++
        }

        spinnerArrayAdapter = ArrayAdapter(requireContext(), ResourceLayouts.spinner_item, pgMap.values.toList())
        spinnerArrayAdapter?.setDropDownViewResource(ResourceLayouts.spinner_item)
    }

    private fun setSwitchEnabled(state:Boolean) {
        pg_switch?.setSwitchState(state)
        minimal_age_text?.isVisible = state
    }

    private fun setupSwitchListener() {
        // Attached from onSelectedLevel, so it is set only after parentalSettings has reported the
        // control as enabled; the progress bar stays visible until a flow emission hides it.
        pg_switch?.setOnCheckedChangeListener { _, isChecked ->
            progress_bar?.isVisible = true
            pgViewModel.onParentalControlEnabled(isChecked)
            setLoading(true)
        }
    }

    private fun observeViewModel() = with(pgViewModel) {
        // For a non-zero level, the settings listener is notified only if the picker's current
        // position maps back to a key in pgMap.
        this@ValleNorFragment.FlowObserver(selectedLevel) { onSelectedLevel ->
            updateSubtitle(onSelectedLevel)
            if(onSelectedLevel != 0){
                agePicker?.value?.let {
                    pgIndexMap[it]?.let { level ->
                        getKeyValueByValue(pgMap, level)?.let {
                            settingsListener().onSettingsChanged()
                        }
                    }
                }
            }
            setLoading(false)
        }

        this@ValleNorFragment.FlowObserver(parentalControlEnabled) { isChecked ->
            updateSwitchState(isChecked)
        }

        // If the account has the control off, the page shows a toast and closes; otherwise the
        // stored age drives the switch, the subtitle and the listener setup.
        this@ValleNorFragment.FlowObserver(parentalSettings) { accountSettings ->
            if (!accountSettings.parentalControlEnabled) {
                showFeatureUnavailable()
            } else {
                onSelectedLevel(accountSettings.valleNorAge)
            }

            selectPickerValue(accountSettings.valleNorAge)
        }

        // Unlike showFeatureUnavailable, this error path keeps the page open.
        this@ValleNorFragment.FlowObserver(onError) {
            onFeatureUnavailableLoaded()
        }
    }

    private fun onSelectedLevel(userPgLevel: Int) {
        // levels 0 and -1 leave the switch off
        updateSwitchState(userPgLevel != 0 && userPgLevel != -1)
        updateSubtitle(userPgLevel)
        setupSwitchListener()
    }

    private fun setupViews(view: View) {
        agePickerContainer = view.findViewById(ViewIds.age_picker_container)

        view.findViewById<MaterialButton>(ViewIds.ok_button)?.apply {
            text = translator().translate("sg.ui.action.ok")
            setOnClickListener(::onConfirmClicked)
        }

        agePicker = view.findViewById<NumberPicker>(ViewIds.age_picker)?.apply {
            maxValue = pgIndexMap.size - 1
            // toSortedMap orders the labels by position, so displayedValues[i] matches
            // pgIndexMap[i].
            displayedValues = pgIndexMap.toSortedMap().values.toTypedArray()
            setWrapSelectorWheel(false)
        }

        hideAgeInputText()

        pg_switch?.setTitle(translator().translate("sg.ui.vallenor.title"))
        minimal_age_text?.setTitle(translator().translate("sg.ui.account.vallenor.age"))
        minimal_age_text?.setOnClickListener(::showAgePicker)
    }

    private fun onConfirmClicked(v: View) {
        agePickerContainer?.isVisible = false

        // The position becomes a label and then a key through a linear search, for example
        // position 1 → "12+" → 12.
        agePicker?.value?.let { age ->
            pgIndexMap[age]?.let { level ->
                setLoading(true)
                getKeyValueByValue(pgMap, level)?.let { selectedLevel ->
                    pgViewModel.setSelectedLevel(selectedLevel)
                }
            }
        }
    }

    private fun showAgePicker(v: View) {
        agePickerContainer?.isVisible = true
    }

    private fun updateSwitchState(isChecked:Boolean){
        progress_bar?.isVisible = false
        setSwitchEnabled(isChecked)
    }

    private fun updateSubtitle(selectedValue: Int) {
        // A level with no label in pgMap shows the translated disabled text.
        val text = pgMap[selectedValue] ?: translator().translate("sg.ui.action.disabled")
        minimal_age_text?.setSubtitle(text)
        /**
         * Select the new value in age picker
         */
        selectPickerValue(selectedValue)
    }

    private fun selectPickerValue(age: Int) {
        // Converts a rating key to a picker position through its label; an unknown key leaves the
        // picker unchanged.
        pgMap[age]?.let { selectedValue ->
            pgIndexMap.entries.firstOrNull { entry -> entry.value == selectedValue }?.key?.let { index ->
                agePicker?.value = index
            }
        }
    }

    private fun showFeatureUnavailable() {
        Toast.makeText(
            requireContext(),
            translator().translate("sg.ui.parentalcontrol.feature_use"),
            Toast.LENGTH_SHORT
        ).show()

        closePage()
    }

    private fun onFeatureUnavailableLoaded() {
        setLoading(false)
        Toast.makeText(
            requireContext(),
            translator().translate("sg.ui.parentalcontrol.feature_use"),
            Toast.LENGTH_SHORT
        ).show()
    }

    private fun resolveTitle() = translator().translate("sg.ui.vallenor.title")

    fun setLoading(isLoading: Boolean) {
        progress_bar?.isVisible = isLoading
    }

    private fun hideAgeInputText() {
        // Reads NumberPicker's private mInputText field by reflection to hide its edit box;
        // getDeclaredField throws NoSuchFieldException if the field is absent.
        val inputTextField = NumberPicker::class.java.getDeclaredField("mInputText").apply {
            isAccessible = true
        }
        val inputText = inputTextField.get(agePicker) as EditText
        inputText.visibility = View.INVISIBLE
    }

    /**
     * Returns the first key whose label equals value, or null; if two keys share a label, the
     * earliest in iteration order wins.
     */
    private fun getKeyValueByValue(map: Map<Int, String>, value: String): Int? {
        map.forEach {
            if (it.value == value) return it.key
        }
        return null
    }

    override fun handleBackPressed(): Boolean {
        // The qualified super selects BackPressHandler's default implementation.
        return super<BackPressHandler>.handleBackPressed()
    }
}
