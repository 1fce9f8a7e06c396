/*
 * Holds a UserPreferences set after construction; reading it before then throws.
 */
package app.norvator.tv.norvator.tvapi.members

import app.settings.store.UserPreferences

class SharedPrefsMember {
    lateinit var sharedPrefs: UserPreferences
}
