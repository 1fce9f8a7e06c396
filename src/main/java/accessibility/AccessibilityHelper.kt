/*
 * Reads the system accessibility and captioning settings, and sets the class name a screen reader
 * announces for a view. The instance checks fetch their system service from the context on every
 * call, so they always reflect the current settings and keep no state. When a service is missing,
 * they answer false or null. The static setRole installs an accessibility delegate on the view;
 * setRoleWithText and setHeading build on it, and the View extensions at the end forward to it.
 */
package accessibility

import android.content.Context
import android.os.Build
import android.view.View
import android.view.accessibility.AccessibilityManager
import android.view.accessibility.CaptioningManager
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import javax.inject.Inject

/**
 * Reads the system accessibility settings (screen reader, audio description, captions) and, through
 * its static members, gives views the role a screen reader announces.
 */
open class AccessibilityHelper @Inject constructor(private val context: Context) {

    /**
     * The getter runs on every read, so each check asks the system afresh; a null service makes
     * the checks below fall back to false.
     */
    private val accessibilityManager: AccessibilityManager?
        get() = context.getSystemService(AccessibilityManager::class.java)

    private val captioningManager: CaptioningManager?
        get() = context.getSystemService(CaptioningManager::class.java)

    /** True while a screen reader runs: accessibility is on with touch exploration. */
    fun isAccessibilityActive(): Boolean =
        accessibilityManager?.let { it.isEnabled && it.isTouchExplorationEnabled } == true

    /** The system audio description preference; it exists from Android 13 on. */
    fun isAudioDescriptionEnabled(): Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            accessibilityManager?.isAudioDescriptionRequested == true

    /**
     * True only when the captioning service exists and reports captions as turned on.
     */
    fun isCaptionsEnabled(): Boolean = captioningManager?.isEnabled == true

    /** The language of the system caption settings, or null when none is chosen. */
    fun subtitleLanguage(): String? = captioningManager?.locale?.language

    companion object {
        @JvmStatic
        fun setRole(view: View, role: AccessibilityRole) {
            // A view holds one accessibility delegate, so this replaces any delegate set earlier,
            // and a later setRole call wins over this one.
            ViewCompat.setAccessibilityDelegate(view, object : AccessibilityDelegateCompat() {
                override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
                    // Super fills in the default node info first, so only the class name is
                    // overwritten and the view's text, state and actions stay.
                    super.onInitializeAccessibilityNodeInfo(host, info)
                    // For example, BUTTON reports android.widget.Button, and a screen reader then
                    // reads the view as a button.
                    info.className = role.className
                }
            })
        }

        @JvmStatic
        fun setRoleWithText(view: View, text: String, role: AccessibilityRole) {
            // A screen reader reads this description in place of the view's own text.
            view.contentDescription = text
            setRole(view, role)
        }

        @JvmStatic
        fun setHeading(view: View, role: AccessibilityRole, isHeading: Boolean) {
            setRole(view, role)
            // Marks the view as a heading, so a screen reader can jump between headings; passing
            // false clears the mark.
            ViewCompat.setAccessibilityHeading(view, isHeading)
        }
    }
}

/**
 * Kotlin extension form of the static setRole.
 */
fun View.setRole(role: AccessibilityRole) = AccessibilityHelper.setRole(this, role)

/**
 * Another name for View.setRole, with the same effect.
 */
fun View.setAccessibilityRole(role: AccessibilityRole) = setRole(role)
