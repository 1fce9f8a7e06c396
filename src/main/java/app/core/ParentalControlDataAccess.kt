/*
 * Three suspend calls reach the server, while isPinCheckValid is a plain local check; the default
 * members only forward to them.
 */
package app.core

import app.norvator.tv.norvator.model.tvapi.Result

/**
 * The parental PIN on the server, and whether a PIN check made here is still recent enough.
 */
interface ParentalControlDataAccess {

    suspend fun checkPinExists(): Result<Boolean>

    suspend fun verifyPin(pin: String): Result<Any>

    suspend fun changePin(oldPin: String, newPin: String): Result<Any>

    fun isPinCheckValid(): Boolean

    // Other names callers use for the members above.

    suspend fun isPinSet(): Result<Boolean> = checkPinExists()

    /**
     * Also only asks whether a PIN exists.
     */
    suspend fun isParentalPinAllowed(): Result<Boolean> = checkPinExists()

    fun isGracePeriodValid(): Boolean = isPinCheckValid()

    /**
     * Reports whether a recent check is still valid; no new verification is made.
     */
    val isPinVerified: Boolean
        get() = isPinCheckValid()
}
