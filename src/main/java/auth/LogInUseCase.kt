/*
 * Logs in to the TV API with an SSO token. It finds the SSO endpoint in the stored provision,
 * posts the device info, token and login options through postForResult, and when asked writes the
 * returned session into user preferences. getStoredSsoToken rebuilds a token strategy from
 * preferences, and logInWithMember uses it with the stored member id to reopen a session. keep is
 * the only place that writes the session, and it runs only after a successful answer.
 */
package auth

import app.device.DeviceInfoProvider
import app.norvator.tv.norvator.model.login.TvApiLoginResult
import app.norvator.tv.norvator.model.tvapi.ErrorResult
import app.norvator.tv.norvator.model.tvapi.Result
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import app.norvator.tv.norvator.model.tvapi.getNow
import app.norvator.tv.norvator.model.tvapi.provision.auth.AuthenticationFunction
import app.norvator.tv.norvator.model.tvapi.provision.auth.SSOTokenStrategy
import app.norvator.tv.norvator.model.tvapi_login.DeviceInfo
import app.provision.ProvisionRepository
import app.settings.store.UserPreferences
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import extensions.toAuthFunctions
import okhttp3.OkHttpClient

/**
 * Opens a TV API session with an SSO token: it posts the token and this device to the provision's
 * SSO endpoint, then keeps the session the server answers with.
 */
class LogInUseCase(
    private val okHttpClient: OkHttpClient,
    private val gson: Gson,
    private val provisionRepository: ProvisionRepository,
    private val deviceInfoProvider: DeviceInfoProvider,
    private val sharedPrefs: UserPreferences,
) {
    private data class SsoLoginRequest(
        @SerializedName("deviceInfo") val deviceInfo: DeviceInfo,
        @SerializedName("ssoToken") val ssoToken: String,
        @SerializedName("session") val session: Any?,
        @SerializedName("demo") val demo: Boolean,
        @SerializedName("deviceToRemove") val deviceToRemove: String?,
        @SerializedName("forcedRefresh") val forcedRefresh: Boolean,
        @SerializedName("forcedRefreshDelay") val forcedRefreshDelay: Int,
        @SerializedName("memberId") val memberId: String?,
    )

    /**
     * Returns null when no token is stored. A missing timestamp is replaced with the current time.
     */
    fun getStoredSsoToken(): SSOTokenStrategy? = sharedPrefs.getSsoToken()?.let {
        SSOTokenStrategy.SSOToken(it, sharedPrefs.ssoTokenTimestamp ?: getNow())
    }

    /**
     * With [keepSession], the session's token, user and SSO token are stored; a device limit
     * comes back as an error whose solution lists the devices to remove. A [memberId] opens the
     * session for that household member.
     */
    suspend fun logIn(
        ssoToken: SSOTokenStrategy,
        session: Any?,
        isDemo: Boolean,
        deviceToRemove: String?,
        forcedRefresh: Boolean,
        forcedRefreshDelay: Int,
        keepSession: Boolean,
        memberId: String? = null,
    ): Result<TvApiLoginResult> {
        // Only the SSOToken variant is accepted. Any other variant makes this cast throw instead
        // of returning an ErrorResult.
        val token = (ssoToken as SSOTokenStrategy.SSOToken).token
        // A missing provision, auth function list or SSO entry gives the same ErrorResult, and no
        // request is sent.
        val endpoint = provisionRepository.getProvision()?.toAuthFunctions()?.get(AuthenticationFunction.Sso)?.endpoint
            ?: return ErrorResult(IllegalStateException("Sso endpoint is unavailable."))
        val request = SsoLoginRequest(
            deviceInfoProvider.getDeviceInfo(), token, session, isDemo, deviceToRemove, forcedRefresh, forcedRefreshDelay, memberId
        )
        // Request failures come back as ErrorResult or NorvatorErrorResult, never as exceptions,
        // so keep is skipped for them.
        val result = okHttpClient.postForResult(gson, endpoint, request, TvApiLoginResult::class.java)
        // With keepSession false, the caller gets the result and nothing is stored.
        if (keepSession && result is SuccessResult) keep(result.data, token)
        return result
    }

    /**
     * Opens the session again for the member selected in the preferences.
     */
    suspend fun logInWithMember(): Result<TvApiLoginResult> {
        // Fails early, without a request, when no SSO token is stored.
        val ssoToken = getStoredSsoToken() ?: return ErrorResult(IllegalStateException("No SSO token is stored."))
        val session = provisionRepository.getProvision()?.session
        // Reuses the provision's session with fixed options: not demo, no device to remove, no
        // forced refresh, a delay of 0, and keepSession true.
        return logIn(ssoToken, session, false, null, false, 0, true, sharedPrefs.getMemberId())
    }

    /**
     * The token signs the TV API requests from now on, and the device counts as paired. The user
     * id names the user's downloads, and the pass token signs the quality-of-service reports. The
     * SSO token the answer gives, else the one that signed in, opens later sessions.
     */
    private fun keep(login: TvApiLoginResult, ssoToken: String) {
        // The same token is stored as both the auth token and the session token.
        sharedPrefs.setAuthToken(login.expirableToken.value)
        sharedPrefs.setSessionToken(login.expirableToken.value)
        // Seconds become an absolute time in milliseconds: 3600 gives now plus 3,600,000. With no
        // expiry, the stored value stays as it was.
        login.tokenExpirySeconds?.let { sharedPrefs.setTokenExpiry(getNow() + it * 1000L) }
        sharedPrefs.setPairingMode(0)
        sharedPrefs.userName = login.userName
        sharedPrefs.communityName = login.communityName
        sharedPrefs.setUserGUID(login.userGUID)
        sharedPrefs.passToken = login.passToken
        // The stored SSO token is stamped with the current time.
        sharedPrefs.updateSsoToken(login.ssoToken ?: ssoToken, getNow())
    }
}
