/*
 * Models how a login screen ends: Success carries the attempt count, and Finish carries nothing.
 */
package app.norvator.tv.norvator.model.tvapi_login.action

/**
 * How a login screen ends: a sign-in after the given number of retries, or plain closing.
 */
sealed class AuthenticationFinishResult {
    data class Success(val loginAttempt: Int) : AuthenticationFinishResult()
    /**
     * Finish is a plain class, so two instances are never equal; test it with is.
     */
    class Finish : AuthenticationFinishResult()
}
