/*
 * Lists the roles a view can take; each role carries the fully qualified class name of a platform
 * widget.
 */
package accessibility

import android.widget.Button
import android.widget.RadioButton
import android.widget.TextView

/**
 * What a view is announced as by a screen reader: the class name its accessibility node reports.
 */
enum class AccessibilityRole(val className: String) {
    BUTTON(Button::class.java.name),
    RADIO(RadioButton::class.java.name),
    TEXT(TextView::class.java.name),
}
