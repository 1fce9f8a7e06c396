/*
 * Opens the parental PIN prompt as its own screen. intent() turns a PinRequest into extras, and
 * onCreate passes all of those extras on as the fragment's arguments. The only extra the activity
 * reads itself is the dismissible flag.
 */
package app.norvator.tv.norvator.parentalcontrol.pin

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import pin.PinRequest

/**
 * Hosts ParentalPinFragment, which sets RESULT_OK and the PinResult under "action" when the PIN is
 * accepted. Leaving it any other way, by back for one, gives RESULT_CANCELED, which
 * PinVerificationContract reports as PinResult.CANCELLED.
 */
class ParentalPinActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Touching outside the window closes the screen unless the request was made
        // non-dismissible; if the extra is missing, the default is true.
        setFinishOnTouchOutside(intent.getBooleanExtra(EXTRA_DISMISSIBLE, true))
        // After a recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second PIN screen.
        if (savedInstanceState == null) {
            ParentalPinFragment.show(supportFragmentManager, android.R.id.content, intent.extras)
        }
    }

    companion object {
        /**
         * Public, so the code that reads the result can use the same key the fragment writes the
         * PinResult under.
         */
        const val EXTRA_ACTION = "action"
        private const val EXTRA_DISMISSIBLE = "dismissible"

        /**
         * The fragment's arguments: "state" is the action; without autoresolve the screen always
         * asks for the PIN ("withoutAnyConditions").
         */
        fun intent(context: Context, request: PinRequest): Intent =
            Intent(context, ParentalPinActivity::class.java)
                .putExtra("state", request.action)
                .putExtra("withoutAnyConditions", !request.autoresolve)
                .putExtra(EXTRA_DISMISSIBLE, request.dismissible)
    }
}
