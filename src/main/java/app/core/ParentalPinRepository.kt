/*
 * Runs the parental PIN operations against the remote API, always with the PARENTAL pin type. Each
 * call is wrapped in ResultFactory.safeApiCall so callers get a Result. It also checks locally
 * whether the last recorded PIN validation is still recent.
 */
package app.core

import app.di.members.ResultFactory
import app.settings.store.UserPreferences
import app.norvator.tv.norvator.model.parentalControl.ParentalPinType
import app.norvator.tv.norvator.model.parentalControl.PinChange
import app.norvator.tv.norvator.model.parentalControl.PinVerification
import app.norvator.tv.norvator.model.parentalControl.toDomain
import app.norvator.tv.norvator.model.tvapi.Result
import app.network.WebRequest

class ParentalPinRepository(
    private val webRequest: WebRequest,
    private val sharedPrefs: UserPreferences
) : ParentalControlDataAccess {

    override suspend fun checkPinExists(): Result<Boolean> = ResultFactory.safeApiCall {
        webRequest.getApi().getPinExists(ParentalPinType.PARENTAL)
    }.map { it.toDomain() }

    override suspend fun verifyPin(pin: String): Result<Any> = ResultFactory.safeApiCall {
        webRequest.getApi().verifyPin(ParentalPinType.PARENTAL, PinVerification(pin))
    }

    override suspend fun changePin(oldPin: String, newPin: String): Result<Any> = ResultFactory.safeApiCall {
        webRequest.getApi().changePin(ParentalPinType.PARENTAL, PinChange(oldPin, newPin))
    }

    /**
     * The window is 1000 × 60 × 3 = 180000 ms. A validation 100000 ms ago passes. One made exactly
     * 180000 ms ago fails, because the comparison is strict.
     */
    override fun isPinCheckValid(): Boolean {
        // Previous PIN validation times expire after 3 minutes
        return sharedPrefs.getPinValidatedAt() > (System.currentTimeMillis() - 1000L * 60 * 3)
    }
}
