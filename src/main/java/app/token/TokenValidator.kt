/*
 * Decides from the stored preferences whether the saved session token may still be used.
 */
package app.token

import app.settings.store.UserPreferences

/**
 * Checks the stored session token against its stored expiry time.
 */
class TokenValidator(private val sharedPrefs: UserPreferences) {

    /**
     * True while a session token is stored and its expiry lies ahead; an expiry of 0 means the
     * token carries none.
     */
    fun isValid(): Boolean {
        if (sharedPrefs.getSessionToken() == null) return false
        val expiry = sharedPrefs.getTokenExpiry()
        // The comparison is strict, so an expiry equal to the current time counts as expired.
        return expiry == 0L || expiry > System.currentTimeMillis()
    }
}
