/*
 * Shows the parental-control settings screen, with a switch, a PIN entry and a guidance-age entry,
 * all backed by ParentalControlViewModel. Setup runs in a coroutine started from onViewCreated. It
 * asks the view model whether a PIN exists, finds the views, starts observing the enabled flag and
 * the age flow, binds listeners, copies the guidance ratings into pgMap and then loads settings.
 * Each protected action launches pinContract with a PinRequest that carries its own callback.
 * handlePinResult invokes that callback, and checkPinResult lets the follow-up run only after a
 * successful verification or change.
 */
package app.settings.parentalcontrol

import android.os.Bundle
import android.view.View
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.core.widget.ContentLoadingProgressBar
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.withResumed
import app.norvator.tv.norvator.model.tvapi.SingleComponentType
import app.norvator.tv.norvator.tvapi.settings.view.SettingsItemView
import app.base.BaseFragment
import app.dialogs.ViewModelFactory
import extensions.observe
import app.di.members.BackPressHandler
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch
import app.parentalcontrol.state.PinAction
import pin.PinRequest
import app.parentalcontrol.state.PinResult
import pin.PinResultCallback
import pin.PinVerificationContract
import res.R
import tracking.PageTracking
import utils.ContextUtils

class ParentalControlFragment : BaseFragment(), BackPressHandler {

    private val pcViewModel: ParentalControlViewModel by viewModels { ViewModelFactory }
    /**
     * Null means the PIN state is unknown, which makes onResume query the view model again.
     * onPause clears it, so each return to the screen checks again.
     */
    private var doesPinExist: Boolean? = null

    // VIEWS & VAR
    override fun getScreenName() = "parental-control"

    override val contentLayoutRes: Int = R.layout.fragment_parental_control

    override val title: String by lazy { translations.translate("sg.ui.account.parentalcontrol") }

    private var parentalControlSwitch: SettingsItemView? = null
    private var changePinView: SettingsItemView? = null
    private var setValleNorView: SettingsItemView? = null
    private var progressbar: ContentLoadingProgressBar? = null

    private fun getPinViewModel() = pcViewModel

    override fun onPause() {
        super.onPause()
        doesPinExist = null
    }

    override fun onResume() {
        super.onResume()
        if (doesPinExist == null) {
            // Reads the PIN state again and then redraws the titles and rebinds the PIN click, so
            // both use the new value.
            lifecycleScope.launch {
                doesPinExist = getPinViewModel().verifyParentalPin()
                refreshPinTitles()
                bindChangePinClick()
            }
        }
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)

        lifecycleScope.launch {
            doesPinExist = getPinViewModel().verifyParentalPin()
            initViews(view)
            observeViewModel()
            bindAllListeners()
            // showGuidanceAge looks ages up in this map, so any subtitle drawn before this
            // assignment shows the disabled text.
            pgMap = getPinViewModel().pgGuidanceRatings.toMap()
            getPinViewModel().loadSettings()
        }
    }

    private fun initViews(view: View) {
        parentalControlSwitch = view.findViewById<SettingsItemView>(R.id.itemParentalControlSwitch)
        changePinView = view.findViewById<SettingsItemView>(R.id.itemChangePin)
        setValleNorView = view.findViewById<SettingsItemView>(R.id.itemSetGuidance)
        progressbar = view.findViewById(R.id.progressbar)
        // Both entries stay hidden until updateParentalVisibility receives a true enabled flag.
        changePinView?.isGone = true
        setValleNorView?.isGone = true
        refreshPinTitles()
    }

    /**
     * Registered as a field initializer because the activity-result API requires registration
     * before the fragment is started.
     */
    private val pinContract =
        registerForActivityResult(
            PinVerificationContract(),
        ) { handlePinResult(it) }

    private fun handlePinResult(pinResult: PinResultCallback) {
        // The request's callback comes back together with the result, so each launch site decides
        // its own follow-up.
        pinResult.callback().invoke(pinResult.result())
    }

    private fun setLoading(isLoading: Boolean) {
        progressbar?.isVisible = isLoading
    }

    /** generic pin check */
    private fun checkPinResult(
        pinResult: PinResult,
        doAfterCheck: () -> Unit,
    ) {
        // Any other result only hides the progress bar, and the action is skipped.
        when (pinResult) {
            PinResult.SUCCESSFUL_VERIFICATION, PinResult.SUCCESSFUL_CHANGE ->
                doAfterCheck.invoke()

            else ->
                setLoading(false)
        }
    }

    private var pgMap: Map<Int?, String> = emptyMap()

    private fun refreshPinTitles() {
        val pin = getPinViewModel().getParentalPin()
        val hasPin = !pin.isNullOrBlank()
        // Example: a non-blank PIN with doesPinExist true picks the edit key. A non-blank PIN with
        // false or null picks the create key. A blank or null PIN picks the change key.
        val pinKey =
            when {
                hasPin && doesPinExist == true -> "sg.ui.mcppgpin.edit" // edit pin
                hasPin -> "sg.ui.mcppgpin.create" // create pin
                else -> "sg.ui.parentalcontrol.pin.change" // default
            }

        parentalControlSwitch?.title = translations.translate("sg.ui.account.parentalcontrol")
        changePinView?.title = translations.translate(pinKey)
        setValleNorView?.title = translations.translate("sg.ui.vallenor.title")
        lifecycleScope.launch {
            // Takes the flow's current value once, so the subtitle is filled without waiting for
            // the collector that starts only on resume.
            val age = getPinViewModel().getParentalAge().value
            showGuidanceAge(age)
        }
    }

    private fun bindAllListeners() {
        bindSwitchListener()
        bindChangePinClick()
        bindGuidanceClick()
    }

    // OBSERVE & DATA
    private fun observeViewModel() {
        observe(getPinViewModel().getPcEnabled()) { isActive ->
            updateParentalVisibility(isActive)
        }
        val flow = getPinViewModel().getParentalAge()
        val lifecycleOwner = viewLifecycleOwner
        lifecycleOwner.lifecycleScope.launch {
            val job =
                launch(start = CoroutineStart.LAZY) {
                    flow.collect { age -> showGuidanceAge(age) }
                }
            // start collecting only once the view is resumed
            lifecycleOwner.withResumed {
                job.start()
            }
        }
    }

    private fun updateParentalVisibility(isActive: Boolean) {
        parentalControlSwitch?.setSwitchState(isActive)
        changePinView?.isGone = !isActive
        setValleNorView?.isGone = !isActive
        setLoading(false)
    }

    private fun bindSwitchListener() {
        parentalControlSwitch?.setOnCheckedChangeListener { switch, isChecked ->
            if (getPinViewModel().isPcEnabledNow() == isChecked) return@setOnCheckedChangeListener
            setLoading(true)
            pinContract.launch(
                PinRequest(PinAction.VERIFY, autoresolve = true) { pinResult ->
                    checkPinResult(pinResult) {
                        saveParentalControl(isChecked)
                        analytics.trackParentalControl(isChecked)
                    }
                },
            )
            // The switch goes back to its old state at once. It moves to the new state only after
            // saveParentalControl changes the enabled flag and the observer calls setSwitchState.
            switch.isChecked = !isChecked
        }
    }

    // Change Pin click listener
    private fun bindChangePinClick() {
        changePinView?.setOnClickListener { v ->
            onChangePinClicked(v)
        }
    }

    private fun onChangePinClicked(v: View) {
        analytics.trackEvent("access_parentalpin_page")
        val pin = getPinViewModel().getParentalPin()
        // Without a stored PIN, a CHANGE request is launched, and a successful change only stops
        // the loading indicator.
        if (pin.isNullOrBlank()) {
            pinContract.launch(
                PinRequest(PinAction.CHANGE) { result ->
                    onChangePinResult(result)
                },
            )
        } else {
            context?.let {
                ContextUtils.openLink(it, pin)
            }
        }
    }

    private fun onChangePinResult(pinResult: PinResult) {
        checkPinResult(pinResult) {
            onChangePinDone()
        }
    }

    private fun onChangePinDone() {
        setLoading(false)
    }

    // Guidance click
    private fun bindGuidanceClick() {
        setValleNorView?.setOnClickListener { v ->
            onGuidanceClicked(v)
        }
    }

    private fun onGuidanceClicked(v: View) {
        analytics.trackEvent("access_vallenor_page")
        pinContract.launch(
            PinRequest(PinAction.VERIFY, dismissible = false) { result ->
                onGuidanceVerifyResult(result)
            },
        )
    }

    private fun onGuidanceVerifyResult(result: PinResult) {
        checkPinResult(result) {
            openValleNor()
        }
    }

    private fun openValleNor() {
        PageTracking.trackPage(tracker, "vallenor_page")
        // The loading indicator is cleared here because checkPinResult clears it only when the
        // check fails.
        openComponent(SingleComponentType.PARENTAL_GUIDANCE)
        setLoading(false)
    }

    // Guidance txt
    private fun showGuidanceAge(ageInt: Int?) {
        // Example: if the age is missing from pgMap, or is null with no null key, the subtitle
        // shows the translated disabled text.
        val value = pgMap[ageInt] ?: translations.translate("sg.ui.action.disabled")
        setValleNorView?.setSubtitle(value)
    }

    private fun saveParentalControl(enable: Boolean) {
        // Called only after a successful PIN check. The updated enabled flag reaches the views
        // through the observer set up in observeViewModel.
        getPinViewModel().updatePcEnabled(enable)
    }
}
