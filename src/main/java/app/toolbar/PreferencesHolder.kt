/*
 * An open base class whose preferences are set after construction; reading them before that
 * throws.
 */
package app.toolbar

import app.settings.store.UserPreferences

/**
 * A holder of the preferences that SharedPrefsInjector fills.
 */
open class PreferencesHolder {
    lateinit var sharedPrefs: UserPreferences
}
