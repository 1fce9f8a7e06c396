/*
 * Enum of the two sign-in backends a login can use.
 */
package app.norvator.tv.norvator.model.deeplink

/**
 * The backend the user signs in with.
 */
enum class AuthenticationApi {
    SAPI,
    TVAPI
}
