/*
 * A Retrofit interface with one suspending GET that returns the MSISDN token; a failed request
 * surfaces as an exception.
 */
package msisdn

import app.norvator.tv.norvator.model.MsisdnToken
import retrofit2.http.GET

/**
 * The operator's MSISDN service, built by Retrofit on the flavour's msisdnBaseUrl. Asked over the
 * mobile network, it answers a token that stands for the phone number.
 */
interface MsisdnAuthApi {

    /**
     * A relative path, resolved against the Retrofit base URL.
     */
    @GET("msisdn/token")
    suspend fun getMsisdnToken(): MsisdnToken
}
