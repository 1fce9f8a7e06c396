/*
 * Carries a PIN request to ParentalPinActivity and back. PinRequest holds the action, the flags
 * and the callback. The contract stores that callback when it builds the intent, then pairs it
 * with the parsed result, so the launcher's result handler can call the callback of the request
 * that opened the screen.
 */
package pin

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import app.norvator.tv.norvator.parentalcontrol.pin.ParentalPinActivity
import app.parentalcontrol.state.PinAction
import app.parentalcontrol.state.PinResult

/**
 * A request for the PIN screen. With autoresolve the screen may succeed without asking, inside the
 * grace period or while parental control is off; a request that is not dismissible cannot be
 * closed by a touch outside it.
 */
class PinRequest(
    val action: PinAction,
    val autoresolve: Boolean = false,
    val dismissible: Boolean = true,
    val callback: (PinResult) -> Unit
)

/**
 * The PIN screen's result together with the callback of the request that opened it.
 */
class PinResultCallback(private val callback: (PinResult) -> Unit, private val result: PinResult) {
    fun callback(): (PinResult) -> Unit = callback

    fun result(): PinResult = result
}

/**
 * Opens ParentalPinActivity for a [PinRequest]. The result cannot see the request, so the
 * contract keeps the callback of the last request it launched.
 */
class PinVerificationContract : ActivityResultContract<PinRequest, PinResultCallback>() {

    /**
     * Starts as a no-op, so a result parsed before any launch calls nothing.
     */
    private var callback: (PinResult) -> Unit = {}

    override fun createIntent(context: Context, input: PinRequest): Intent {
        // Each launch replaces the stored callback, so a result is paired with the latest request.
        callback = input.callback
        return ParentalPinActivity.intent(context, input)
    }

    override fun parseResult(resultCode: Int, intent: Intent?): PinResultCallback {
        // A result counts only with RESULT_OK and a PinResult extra. Anything else, including a
        // missing intent, becomes CANCELLED.
        val result = (intent?.getSerializableExtra(ParentalPinActivity.EXTRA_ACTION) as? PinResult)
            ?.takeIf { resultCode == Activity.RESULT_OK }
        return PinResultCallback(callback, result ?: PinResult.CANCELLED)
    }
}
