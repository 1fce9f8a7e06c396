/*
 * Writes one token into the app's user preferences as both the auth and the session token and sets
 * the pairing mode to 0, so a test starts logged in.
 */
package testing

import app.norvator.tv.norvator.ExApplication

/**
 * Puts the app in the state a successful login leaves: a session token that signs the TV API
 * requests, and the device paired.
 */
fun loggedIn(token: String = "session-token") {
    val prefs = ExApplication.appComponent().getUserPreferences()
    prefs.setAuthToken(token)
    prefs.setSessionToken(token)
    prefs.setPairingMode(0)
}
