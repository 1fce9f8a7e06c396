/*
 * Gives the players one isEnabled check, which is true exactly when the inherited helper sees a
 * screen reader running.
 */
package accessibility

import android.content.Context
import javax.inject.Inject

/**
 * The accessibility helper as the players see it: [isEnabled] asks whether a screen reader runs.
 */
class PlayerAccessibilityHelper @Inject constructor(context: Context) : AccessibilityHelper(context) {

    fun isEnabled(): Boolean = isAccessibilityActive()
}
