/*
 * Builds the content view of a consent dialog and wires each button to both the dialog and a
 * suspended caller waiting for the answer.
 */
package app.dialogs

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/**
 * The body of a consent dialog: the description and one button per choice. A button dismisses the
 * dialog and answers with its choice.
 */
object ConsentDialogView {

    fun build(
        inflater: LayoutInflater,
        dialog: AlertDialog,
        data: RemindersController<ConsentChoice>,
        cont: CancellableContinuation<ConsentChoice>,
    ): View {
        val context = inflater.context
        // 24 dp in pixels: at density 2.0 that is 48 px on the sides and 24 px at top and bottom.
        val padding = (24 * context.resources.displayMetrics.density).toInt()
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding / 2, padding, padding / 2)
            addView(TextView(context).apply { text = data.description })
            // Buttons appear in the order positive, neutral, negative. A null neutral choice is
            // dropped by listOfNotNull.
            listOfNotNull(data.positiveChoice, data.neutralChoice, data.negativeChoice).forEach { (label, choice) ->
                addView(Button(context).apply {
                    text = label
                    setOnClickListener {
                        dialog.dismiss()
                        // Resuming a completed continuation throws, so this check lets a second
                        // tap or a cancelled wait pass quietly.
                        if (cont.isActive) cont.resume(choice)
                    }
                })
            }
        }
    }
}
