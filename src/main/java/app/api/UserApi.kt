/*
 * Groups the PIN, settings, favourites and environment calls as Retrofit suspend functions that
 * throw when the call fails.
 */
package app.api

import app.norvator.tv.norvator.ds.models.favourite.FavouriteUpdate
import app.norvator.tv.norvator.model.parentalControl.ParentalPinType
import app.norvator.tv.norvator.model.parentalControl.PinChange
import app.norvator.tv.norvator.model.parentalControl.PinExistsResponse
import app.norvator.tv.norvator.model.parentalControl.PinVerification
import app.norvator.tv.norvator.model.tvapi.Settings
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

/**
 * The account endpoints of the TV API. Paths are relative, like those of [TvApiService].
 */
interface UserApi {

    /**
     * The PIN type fills the path through its string form, so each type has its own endpoint.
     */
    @GET("pins/{type}")
    suspend fun getPinExists(@Path("type") type: ParentalPinType): PinExistsResponse

    /**
     * Returns Unit, so a caller learns the outcome only from whether the call throws.
     */
    @POST("pins/{type}/verify")
    suspend fun verifyPin(@Path("type") type: ParentalPinType, @Body body: PinVerification)

    @PUT("pins/{type}")
    suspend fun changePin(@Path("type") type: ParentalPinType, @Body body: PinChange)

    @GET("settings")
    suspend fun getSettings(): Settings

    /**
     * Answers the Settings the server returns rather than echoing the argument.
     */
    @PUT("settings")
    suspend fun saveSettings(@Body settings: Settings): Settings

    /**
     * PATCH sends only the change the FavouriteUpdate describes, not the whole list.
     */
    @PATCH("favourites")
    suspend fun updateFavourites(@Body body: FavouriteUpdate)

    /**
     * The values are untyped, so callers cast each entry themselves.
     */
    @GET("environments")
    suspend fun getEnvironments(): Map<String, Any>
}
