/*
 * Helpers that bottom sheet fragments call; each does nothing while the fragment has no
 * BottomSheetDialog or no view.
 */
package bottomsheet

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * How the app's bottom sheets open: fully expanded at once, since a remote cannot drag them up,
 * and with their first button focused.
 */
object BottomSheetConfig {

    fun setupOnStart(fragment: BottomSheetDialogFragment) {
        (fragment.dialog as? BottomSheetDialog)?.behavior?.apply {
            // Hiding then goes straight from expanded to hidden.
            skipCollapsed = true
            state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    fun setupLayout(fragment: BottomSheetDialogFragment) {
        fragment.view?.requestFocus()
    }
}
