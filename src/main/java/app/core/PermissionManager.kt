/*
 * Three checks: whether the user may continue to a page, whether they are signed in, and whether
 * they hold a named permission, which may be null.
 */
package app.core

/**
 * Decides whether the user may reach a screen or feature.
 */
interface PermissionManager {
    /**
     * Returns true when access is allowed. Otherwise the login screen is started and false is
     * returned, so the caller should stop.
     */
    fun redirectToLogin(prevPage: String): Boolean

    fun isAuthenticated(): Boolean

    fun hasPermission(permission: String?): Boolean
}
