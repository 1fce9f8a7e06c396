/*
 * Implements the members source by mapping the user preferences flow to its areMembersEnabled
 * value, on each emission.
 */
package members

import app.settings.store.UserPreferences
import kotlinx.coroutines.flow.Flow

/**
 * Reads whether members are enabled from the preferences, where the session stores it.
 */
class MembersEnabledUseCase(private val sharedPrefs: UserPreferences) : MembersEnabledSource {
    override fun observe(): Flow<Boolean> = sharedPrefs.prefsFlow { areMembersEnabled }
}
