/*
 * Companion holds a no-op function and one that returns its argument unchanged.
 */
package app.settings.contexthelper

import android.content.Context

class ContextHolder {
    companion object {
        fun doNothing() {
            // Do nothing
        }

        fun getContext(context: Context): Context = context
    }
}
