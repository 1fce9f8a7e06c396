/*
 * Holds a user's name and email, either of which may be missing.
 */
package app.norvator.tv.norvator.model.user

data class UserModel(
    val userName: String?,
    val email: String?
)
