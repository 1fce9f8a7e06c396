/*
 * Runs the parental PIN screen, which either verifies the current PIN or starts a PIN change
 * through a view model shared with the hosting activity. It ends that activity with a result.
 * onViewCreated reads the fragment arguments and may finish at once. It then binds the views,
 * subscribes to the view model's flows, attaches the input listeners and starts the requested
 * action. Text typed into the PIN field is submitted once it reaches four characters. The view
 * model's state flow drives the prompt text, the error visibility and finishing on success, while
 * its time flow locks input and shows a countdown during a lockout.
 */
package app.norvator.tv.norvator.parentalcontrol.pin

import util.KeyboardUtils
import app.analytics.EventSource
import app.dialogs.FlowObserver
import app.dialogs.ViewModelFactory
import app.dialogs.ViewModelStoreSupplier
import app.parentalcontrol.ParentalControlViewModel
import app.res.ResourceLayouts
import app.res.ViewIds
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.TextView.OnEditorActionListener
import androidx.core.widget.ContentLoadingProgressBar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.withResumed
import app.parentalcontrol.state.ParentalState
import app.parentalcontrol.state.PinAction
import app.parentalcontrol.state.PinResult
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch
import kotlin.coroutines.EmptyCoroutineContext
import tracking.getPageName
import views.ViewUtils

/**
 * As an EventSource it exposes name, which also serves as the page name for error tracking when
 * the context yields none.
 */
class ParentalPinFragment : Fragment(), EventSource {

    // The view model is shared with the hosting activity.
    private val parentalPinViewModel: ParentalControlViewModel by createViewModelLazy(
        ParentalControlViewModel::class,
        ViewModelStoreSupplier { requireActivity() },
        { ViewModelFactory }
    )

    /**
     * These stay null until bindViews runs. Every access uses a safe call, so code reaching them
     * earlier does nothing.
     */
    private var progressBar: ContentLoadingProgressBar? = null
    private var pinEditText: EditText? = null
    private var errorTextView: TextView? = null
    private var messageTextView: TextView? = null
    private var header: TextView? = null
    private var relativeLayout: RelativeLayout? = null

    private fun requestChangeState() {
        parentalPinViewModel.setState(ParentalState.CHANGE)
    }

    private fun requestPinErrorState() {
        parentalPinViewModel.setState(ParentalState.PIN_ERROR)
    }

    private fun requestVerifyState() {
        parentalPinViewModel.setState(ParentalState.VERIFY)
    }

    /**
     * Both success kinds return RESULT_OK and differ only in the PinResult extra. If the fragment
     * has no activity, nothing is set or finished.
     */
    private fun setResultAndFinish(result: PinResult) {
        val data = Intent()
        data.putExtra(ParentalPinActivity.EXTRA_ACTION, result)

        activity?.apply {
            setResult(Activity.RESULT_OK, data)
            finish()
        }
    }

    private fun getPinText(): String = pinEditText?.text.toString()

    private val stringProvider
        get() = parentalPinViewModel.getTranslationService()

    override val name: String = "parentalpin_page"

    /**
     * Any remaining lockout time wins over the requested action. For example, a time value of 30
     * with VERIFY sets PIN_ERROR instead. A null action or any action other than VERIFY or CHANGE
     * leaves the state unchanged.
     */
    private fun handleAction(state: PinAction?) {
        if (parentalPinViewModel.getTimeState().value > 0) {
            requestPinErrorState()
            return
        }
        when (state) {
            PinAction.VERIFY -> requestVerifyState()
            PinAction.CHANGE -> requestChangeState()
            else -> {}
        }
    }

    private fun lockPinInput() {
        pinEditText?.setEnabled(false)
        pinEditText?.let { KeyboardUtils.hideKeyboard(it) }
    }

    /**
     * The remaining time is updated first so that handleAction's time check reads whatever this
     * update sets.
     */
    private fun onActionStarted(action: PinAction) {
        parentalPinViewModel.updateRemainingTime()
        handleAction(action)
    }

    /**
     * updateGracePeriod reaches only the text-watcher path; the editor-action path uses
     * submitPinInternal's default of true.
     */
    private fun attachListeners(updateGracePeriod: Boolean) {
        pinEditText?.apply {
            setOnEditorActionListener(OnEditorActionListener { v, id, event ->
                onEditorAction(v, id, event)
            })
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                // Typing "1234" submits on the fourth character. A successful submit clears the
                // field, which fires this callback again with an empty string and hides the error
                // view. An invalid PIN stays in the field, so each further character submits
                // again.
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    val pin = s.toString()

                    // A complete PIN is submitted as soon as four digits are typed.
                    if (pin.length >= 4) {
                        submitPinInternal(pin, updateGracePeriod)
                    } else {
                        errorTextView?.visibility = View.GONE
                    }
                }

                override fun afterTextChanged(s: Editable) {}
            })
        }
    }

    /**
     * Unspecified and Done actions are consumed whenever a key event is present, but only the
     * ACTION_DOWN half submits, so a down/up pair submits once. A null event or an active lockout
     * returns false without submitting.
     */
    private fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        val result = when {
            event == null -> false
            parentalPinViewModel.isLockedOut -> false
            actionId == EditorInfo.IME_ACTION_UNSPECIFIED || actionId == EditorInfo.IME_ACTION_DONE -> {
                if (event.action == KeyEvent.ACTION_DOWN) {
                    submitPinInternal(getPinText())
                }
                true
            }
            else -> {
                false
            }
        }
        return result
    }

    private fun setupViews(updateGracePeriod: Boolean) {
        attachListeners(updateGracePeriod)
        relativeLayout?.let { ViewUtils.setVisibleAnimated(it, true) }
    }

    /**
     * Flows tied to the view lifecycle are launched lazily and started through withResumed, so
     * collection waits until the view lifecycle is resumed.
     */
    private fun observeViewModel() {
        FlowObserver.observe(this, parentalPinViewModel.errorMessage, ::showErrorMessage)

        val timeState = parentalPinViewModel.getTimeState()
        val timeOwner = viewLifecycleOwner
        timeOwner.lifecycleScope.launch {
            // Collecting starts only once the view lifecycle is resumed.
            val job = launch(EmptyCoroutineContext, CoroutineStart.LAZY) {
                // A value of zero or less re-enables input and shows the keyboard. Each positive
                // value locks input and calls startTimer again.
                timeState.collect {
                    if (it <= 0) {
                        pinEditText?.requestFocus()
                        showKeyboard()
                    } else {
                        onPinBlocked()
                    }
                }
            }
            timeOwner.withResumed<Unit> { job.start() }
        }

        // This collector follows the fragment's lifecycle rather than the view's and is not held
        // back until resume. It rewrites the message only while a lockout runs; at zero the state
        // message stays.
        lifecycleScope.launch {
            parentalPinViewModel.getTimeState().collect {
                if (it > 0) showAttemptsBlockedText(it)
            }
        }

        FlowObserver.observe(this, parentalPinViewModel.currentState, ::onStateChanged)
        FlowObserver.observe(this, parentalPinViewModel.loading, ::onLoadingChanged)
        // Each app message event is reported as a page error with its status code and label.
        val event = parentalPinViewModel.appMessageEvent

        val eventOwner = viewLifecycleOwner
        eventOwner.lifecycleScope.launch {
            val job = launch(EmptyCoroutineContext, CoroutineStart.LAZY) {
                event.collect {
                    parentalPinViewModel.analyticsEvents.trackPageError(
                        context?.getPageName() ?: name,
                        it.statusCode,
                        it.label
                    )
                }
            }
            eventOwner.withResumed<Unit> { job.start() }
        }
    }

    private fun showErrorMessage(errorMessage: String) {
        errorTextView?.text = errorMessage
        errorTextView?.visibility = View.VISIBLE
    }

    /**
     * PIN_ERROR only reveals the error view and keeps the current message. Every other state hides
     * the error, rewrites the prompt and may finish the activity.
     */
    private fun onStateChanged(state: ParentalState) {
        if (state != ParentalState.PIN_ERROR) {
            errorTextView?.visibility = View.GONE
            updateMessage(state)
            handleResultState(state)
        } else {
            errorTextView?.visibility = View.VISIBLE
        }
    }

    private fun onLoadingChanged(isLoading: Boolean) {
        setProgressVisible(isLoading)
    }

    /**
     * Must run before observeViewModel and setupViews, whose view work would otherwise be skipped
     * silently by the safe calls.
     */
    private fun bindViews(view: View) {
        pinEditText = view.findViewById(ViewIds.pin_edit_text)
        errorTextView = view.findViewById(ViewIds.error_text)
        messageTextView = view.findViewById(ViewIds.message_text)
        header = view.findViewById(ViewIds.header)
        progressBar = view.findViewById(ViewIds.progress_bar)
        relativeLayout = view.findViewById(ViewIds.pin_layout)
        updateTexts()
    }

    /**
     * Only a PIN the view model accepts as valid is forwarded and cleared. Anything else is left
     * in the field untouched.
     */
    private fun submitPinInternal(pin: String, updateGracePeriod: Boolean = true) {
        if (parentalPinViewModel.isPinValid(pin)) {
            parentalPinViewModel.onPinEntered(pin, updateGracePeriod)
            pinEditText?.setText(Editable.Factory.getInstance().newEditable(""))
        }
    }

    private fun focusPinAndShowKeyboard() {
        pinEditText?.requestFocus()
        showKeyboard()
    }

    private fun handleResultState(state: ParentalState) {
        if (state == ParentalState.VERIFY_SUCCESSFUL) {
            setResultAndFinish(PinResult.SUCCESSFUL_VERIFICATION)
        } else if (state == ParentalState.CHANGE_SUCCESSFUL) {
            setResultAndFinish(PinResult.SUCCESSFUL_CHANGE)
        }
    }

    /**
     * The arguments default to VERIFY, false and true when the bundle or a key is missing.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val state = arguments?.getSerializable("state") as? PinAction ?: PinAction.VERIFY
        val withoutAnyConditions = arguments?.getBoolean("withoutAnyConditions") ?: false
        val updateGracePeriod = arguments?.getBoolean("updateGracePeriod", true) ?: true

        // Unless withoutAnyConditions is set, the screen finishes with SUCCESSFUL_VERIFICATION in
        // two cases: a VERIFY during the grace period, or any action while parental control is
        // disabled (this includes CHANGE). View setup below still runs, because this check is
        // launched as a coroutine rather than awaited.
        if (!withoutAnyConditions) {
            lifecycleScope.launch {
                if (state == PinAction.VERIFY && parentalPinViewModel.isInGracePeriod) {
                    setResultAndFinish(PinResult.SUCCESSFUL_VERIFICATION)
                } else if (!parentalPinViewModel.isParentalControlEnabled()) {
                    setResultAndFinish(PinResult.SUCCESSFUL_VERIFICATION)
                }
            }
        }

        bindViews(view)
        observeViewModel()
        setupViews(updateGracePeriod)

        // If the feature is unavailable, the views are shown but no state is requested.
        if (parentalPinViewModel.isFeatureAvailable(requireActivity())) {
            onActionStarted(state)
        }
    }

    override fun onResume() {
        super.onResume()
        // Posting defers focusing until the main thread handles the queued runnable, after
        // onResume returns.
        pinEditText?.post {
            focusPinAndShowKeyboard()
        }
    }

    /**
     * CHANGE and VERIFY both prompt for the current PIN. States without a prompt, such as the
     * success states, blank the message.
     */
    private fun updateMessage(state: ParentalState) {
        if (state != ParentalState.PIN_ERROR) {
            val msg: String = when (state) {
                ParentalState.CHANGE -> stringProvider.translateArgs("sg.ui.parentalcontrol.pin.current")
                ParentalState.VERIFY -> stringProvider.translateArgs("sg.ui.parentalcontrol.pin.current")
                ParentalState.NEW -> stringProvider.translateArgs("sg.ui.parentalcontrol.pin.new")
                ParentalState.CONFIRM -> stringProvider.translateArgs("sg.ui.parentalcontrol.pin.new.confirm")
                else -> ""
            }
            messageTextView?.text = msg
        }
    }

    private fun updateTexts() {
        pinEditText?.hint = stringProvider.translateArgs("PIN")
        header?.text = stringProvider.translateArgs("sg.ui.account.parentalcontrol")
    }

    /**
     * Re-enables the field that lockPinInput disabled before requesting focus and the soft
     * keyboard.
     */
    private fun showKeyboard() {
        pinEditText?.apply {
            isEnabled = true
            requestFocus()
        }
        val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.showSoftInput(pinEditText, InputMethodManager.SHOW_IMPLICIT)
    }

    private fun setProgressVisible(visible: Boolean) {
        progressBar?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Disables input and hides the keyboard, then asks the view model to run its lockout timer.
     */
    private fun onPinBlocked() {
        lockPinInput()
        parentalPinViewModel.startTimer()
    }

    /**
     * The time state's integer value is passed as the translation argument of the lockout message.
     */
    private fun showAttemptsBlockedText(formattedTime: Int) {
        messageTextView?.text = stringProvider.translateArgs("sg.ui.parental.attempts.block", formattedTime)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(ResourceLayouts.fragment_parental_pin, container, false)

    companion object {

        // The given bundle becomes the new fragment's arguments only when non-null. If the manager
        // is already destroyed, the transaction is built but never committed.
        fun show(fm: FragmentManager, containerIdRes: Int, bundle: Bundle?) {
            val transaction = fm.beginTransaction()
            transaction.replace(containerIdRes, ParentalPinFragment().apply { bundle?.let { arguments = it } })
            if (!fm.isDestroyed) {
                transaction.commit()
            }
        }
    }
}
