/*
 * Gates screens on sign-in state, which comes only from the preference check isPairingModeZero.
 * When that check fails, redirectToLogin starts the configured login activity and passes the
 * previous page as an extra. hasPermission ignores the permission name.
 */
package app.core

import android.content.Context
import android.content.Intent
import app.settings.store.UserPreferences

/**
 * Default implementation of PermissionManager that allows access if user is authenticated.
 */
class LoginRedirector(
    private val ctx: Context,
    private val sharedPreferencesHelper: UserPreferences,
    private val loginClass: Class<*>
) : PermissionManager {
    /**
     * Returns false after launching login and true when authenticated. NEW_TASK is needed because
     * the context may be an application context, not an activity.
     */
    override fun redirectToLogin(prevPage: String): Boolean {
        if (!isAuthenticated()) {
            val intent = Intent(ctx, loginClass)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("prev_page", prevPage)
            ctx.startActivity(intent)
            return false
        }
        return true
    }

    override fun hasPermission(permission: String?): Boolean = isAuthenticated()

    override fun isAuthenticated(): Boolean {
        return sharedPreferencesHelper.isPairingModeZero()
    }
}
