/*
 * Takes preferences and a user data provider but stores neither, since it has no properties or
 * body.
 */
package app.dialogs

import app.norvator.tv.norvator.model.account.UserDataProvider
import app.settings.store.UserPreferences

class UserInfoStore(sharedPrefs: UserPreferences, userDataProvider: UserDataProvider)
