/*
 * Reads from user preferences whether member selection is turned on.
 */
package auth

import app.settings.store.UserPreferences

/**
 * Whether the user picks a household member after signing in.
 */
class MemberSelectionUseCase(private val sharedPrefs: UserPreferences) {
    fun isMemberSelectionEnabled(): Boolean = sharedPrefs.areMembersEnabled
}
