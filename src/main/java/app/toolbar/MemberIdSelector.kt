/*
 * Selects the active member id from user preferences for preference subscriptions.
 */
package app.toolbar

import app.settings.store.UserPreferences

internal object MemberIdSelector : (UserPreferences) -> String? {
    override fun invoke(sharedPrefs: UserPreferences): String? {
        return sharedPrefs.activeMemberId
    }
}
