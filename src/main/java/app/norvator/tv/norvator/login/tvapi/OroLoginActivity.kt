/*
 * Builds a three-view form in code and drives it from the view model's flows. The SMS token
 * switches the form between the phone step and the code step. Each event flow is collected in the
 * activity's lifecycle scope. The token survives recreation through the saved state, and service
 * setup and the SSO attempt run only on a fresh start. Submits go to the view model, whose events
 * then open the main screen, advance the step, or show alerts, retry dialogs and device-removal
 * dialogs.
 */
package app.norvator.tv.norvator.login.tvapi

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.di.members.HostScreen
import app.dialogs.DialogManager
import app.norvator.tv.norvator.ExApplication
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import login.OroLoginViewModel

/**
 * The login screen. It signs in with the stored SSO token; otherwise the user types a phone
 * number, gets a code by SMS and types the code. An empty number asks for the line's own number.
 * Once signed in, the main screen opens. Opened at a sign-in or sign-up action, it is titled by it.
 */
class OroLoginActivity : AppCompatActivity() {

    /**
     * Lazy, so the view model is fetched on first use; the provider returns the same instance
     * across recreation.
     */
    private val viewModel: OroLoginViewModel by lazy {
        ViewModelProvider(this, ExApplication.appComponent().getViewModelFactory())[OroLoginViewModel::class.java]
    }

    private lateinit var message: TextView
    private lateinit var input: EditText
    private lateinit var submit: Button

    /**
     * The token the SMS code is checked against; null until the code is sent.
     */
    private var smsToken: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        message = TextView(this)
        input = EditText(this)
        submit = Button(this)
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(message)
            addView(input)
            addView(submit)
        })
        // A saved token restores the code step after recreation.
        smsToken = savedInstanceState?.getString(KEY_SMS_TOKEN)
        // The action extra is a translation key, used as the title only when present.
        intent.getStringExtra(EXTRA_ACTION)?.let { title = viewModel.translateArgs(it) }
        showStep()
        submit.setOnClickListener { onSubmit() }

        // The main screen opens and this screen finishes, so Back does not return to login.
        collect(viewModel.finishEvent) {
            startActivity(Intent(this, HostScreen::class.java))
            finish()
        }
        // A new token moves the form to the code step and clears the typed number.
        collect(viewModel.smsCodeEvent) { token ->
            smsToken = token
            input.text.clear()
            showStep()
        }
        // The dialog translates the keys; a missing title becomes an empty string.
        collect(viewModel.notificationOSD) { osd ->
            DialogManager.showAlert(
                this,
                title = osd.titleKey.orEmpty(),
                message = osd.messageKey,
                shouldTranslate = true,
                onOkClick = osd.onOkClick?.let { Runnable(it) },
            )
        }
        collect(viewModel.retryEvent) { retry -> DialogManager.showRetryDialog(this, retry.label, retry.onRetry) }
        // Offers only the first listed device other than this one; with no other device, no dialog
        // appears. Confirming retries SSO and removes that device, which is labelled by its id
        // when it has no name.
        collect(viewModel.removeDeviceEvent) { model ->
            model.devices.firstOrNull { it.id != model.currentDeviceId }?.let { device ->
                DialogManager.showRemoveDeviceDialog(this, device.name ?: device.id) { _, _ ->
                    lifecycleScope.launch { viewModel.loginWithSso(deviceToRemove = device.id) }
                }
            }
        }

        // Only on a fresh start, so a rotation does not repeat the service setup or the SSO
        // attempt.
        if (savedInstanceState == null) {
            viewModel.initServices()
            lifecycleScope.launch { viewModel.loginWithSso() }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(KEY_SMS_TOKEN, smsToken)
    }

    private fun showStep() {
        // The step depends only on the token: null means the phone step.
        val codeStep = smsToken != null
        message.text = viewModel.translateArgs(if (codeStep) "sg.ui.signin.sms.code" else "sg.ui.signin.sms.phone")
        submit.text = viewModel.translateArgs(if (codeStep) "sg.ui.action.signin" else "sg.ui.action.continue")
    }

    private fun onSubmit() {
        val typed = input.text.toString().trim()
        val token = smsToken
        if (token != null) {
            // verifySmsCode is called directly, while requestSms is a suspend call launched in the
            // scope.
            viewModel.verifySmsCode(token, typed)
        } else {
            // Input that is blank after trimming is sent as null rather than as an empty number.
            lifecycleScope.launch { viewModel.requestSms(typed.takeIf { it.isNotEmpty() }) }
        }
    }

    private fun <T> collect(flow: Flow<T>, block: (T) -> Unit) {
        // Collection runs in the lifecycle scope, so it stops when the activity is destroyed.
        lifecycleScope.launch { flow.collect { block(it) } }
    }

    companion object {
        /**
         * Bundle key under which the SMS token survives recreation.
         */
        private const val KEY_SMS_TOKEN = "smsToken"

        /** The action the screen opens at, as the key of its label: sign-in or sign-up. */
        const val EXTRA_ACTION = "authAction"
    }
}
