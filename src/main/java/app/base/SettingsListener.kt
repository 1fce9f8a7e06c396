/*
 * A fun interface, so a Kotlin lambda can be passed as the listener.
 */
package app.base

/**
 * Told when a settings page has changed a setting, so that what shows it can refresh.
 */
fun interface SettingsListener {
    fun onSettingsChanged()
}
