/*
 * Drives the sign-in screen by running SSO token login, SMS code login, MSISDN-based SMS requests
 * and member-session checks, and turning each outcome into one-shot UI events. The network steps
 * read endpoints from the provision, post JSON with OkHttp or go through the use cases, and get
 * back Result values. The Result type routes each outcome: success finishes the flow, retryable
 * server errors offer a retry prompt, device-limit errors ask the user to remove a device, and
 * other errors become OSD notifications. Screens observe the public SharedFlows, and initServices
 * is meant to run before the login calls so that web requests, Firebase and remote config are set
 * up.
 */
package login

import app.analytics.AnalyticsEvents
import app.analytics.AnalyticsTracker
import android.app.Application
import android.text.TextUtils
import android.util.Log
import androidx.lifecycle.viewModelScope
import api.authenticationFunctions
import api.demoAuthenticationFunction
import api.jsonMediaType
import api.ssoAuthenticator
import app.norvator.tv.norvator.ds.models.stats.errors.UHttpError
import app.norvator.tv.norvator.model.MsisdnToken
import app.norvator.tv.norvator.model.common.AppMessageEvent
import app.norvator.tv.norvator.model.common.BackoffOSDData
import app.norvator.tv.norvator.model.common.OSDData
import app.norvator.tv.norvator.model.common.RetryOSDData
import app.norvator.tv.norvator.model.login.oro.MsisdnLoginRequest
import app.norvator.tv.norvator.model.login.oro.MsisdnTokenLoginRequest
import app.norvator.tv.norvator.model.login.oro.OroSMSLoginRequest
import app.norvator.tv.norvator.model.tvapi.ErrorResult
import app.norvator.tv.norvator.model.tvapi.Result
import app.norvator.tv.norvator.model.tvapi.NorvatorErrorResult
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import app.norvator.tv.norvator.model.tvapi.getData
import app.norvator.tv.norvator.model.tvapi.getNotificationLabel
import app.norvator.tv.norvator.model.tvapi.getNow
import app.norvator.tv.norvator.model.tvapi.player_stats.ErrorLevel
import app.norvator.tv.norvator.model.tvapi.player_stats.PlayerStatsContext
import app.norvator.tv.norvator.model.tvapi.provision.auth.AuthenticationFunction
import app.norvator.tv.norvator.model.tvapi.provision.auth.SSOTokenStrategy
import app.norvator.tv.norvator.model.tvapi_login.action.AuthenticationFinishResult
import app.norvator.tv.norvator.model.tvapi_login.device.RemoveDeviceModel
import app.norvator.tv.norvator.model.tvapi_login.response.AuthenticationResponse
import app.norvator.tv.norvator.model.tvapi_login.response.AuthenticationResult
import auth.DemoAuthenticator
import auth.LogInUseCase
import auth.MemberSelectionUseCase
import base.BaseViewModel
import com.google.gson.Gson
import app.di.members.BackoffEvent
import app.di.members.ResultFactory
import common.emitBackoff
import app.core.TranslationService
import app.core.UserInfoHolder
import app.device.DeviceInfoProvider
import app.zenvoto.EmarsysHelper
import di.firebase.FirebaseInitializer
import flavor.FlavorConstants
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import msisdn.MsisdnAuthApi
import network.isConnected
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import app.provision.ProvisionRepository
import retrofit2.HttpException
import settings.RemoteConfigProvider
import app.settings.store.UserPreferences
import app.playerstats.PlayerStatsRepository
import app.dialogs.AnalyticsProvider
import app.network.WebRequest

/**
 * Holds no login state apart from loginAttempt, so every result reaches the screen through the
 * shared flows below. The class also delegates every TranslationService member to translator.
 */
public class OroLoginViewModel public constructor(
    private val applicationContext: Application,
    private val okHttpClient: OkHttpClient,
    private val provisionRepository: ProvisionRepository,
    private val deviceInfoProvider: DeviceInfoProvider,
    private val gson: Gson,
    private val msisdnAuthApi: MsisdnAuthApi,
    private val logInUseCase: LogInUseCase,
    private val sharedPrefs: UserPreferences,
    private val backoffEvent: BackoffEvent,
    private val translator: TranslationService,
    private val flavorConstants: FlavorConstants,
    private val memberSelectionUseCase: MemberSelectionUseCase,
    private val playerStatsRepository: PlayerStatsRepository,
    private val firebaseInitializer: FirebaseInitializer,
    private val webRequest: WebRequest,
    private val remoteConfigProvider: RemoteConfigProvider,
    private val userInfoProvider: UserInfoHolder,
    private val emarsysHelper: EmarsysHelper,
    private val demoAuthenticator: DemoAuthenticator,
) : BaseViewModel(), TranslationService by translator {
    /**
     * Counts the retries offered for retryable server errors and is reported in the Success finish
     * event; nothing resets it, so it grows across retries for the life of the view model.
     */
    private var loginAttempt = 0

    /**
     * These flows have no replay except retryEvent, so an event emitted while no screen is
     * collecting is dropped rather than queued.
     */
    private val _removeDeviceEvent: MutableSharedFlow<RemoveDeviceModel> = MutableSharedFlow()
    public val removeDeviceEvent: SharedFlow<RemoveDeviceModel> = _removeDeviceEvent
    /**
     * With replay = 1, a collector that subscribes late still gets the most recent retry prompt
     * and its callback.
     */
    private val _retryEvent: MutableSharedFlow<RetryOSDData> = MutableSharedFlow(replay = 1)
    public val retryEvent: SharedFlow<RetryOSDData> = _retryEvent
    private val _finishEvent: MutableSharedFlow<AuthenticationFinishResult> = MutableSharedFlow()
    public val finishEvent: SharedFlow<AuthenticationFinishResult> = _finishEvent
    private val _notificationOSD: MutableSharedFlow<OSDData> = MutableSharedFlow()
    public val notificationOSD: SharedFlow<OSDData> = _notificationOSD
    private val _appMessageEvent: MutableSharedFlow<AppMessageEvent> = MutableSharedFlow()
    public val appMessageEvent: SharedFlow<AppMessageEvent> = _appMessageEvent
    private val _smsCodeEvent: MutableSharedFlow<String> = MutableSharedFlow()
    public val smsCodeEvent: SharedFlow<String> = _smsCodeEvent

    /**
     * Web request setup runs every time, while Firebase and remote config start only when the
     * flavor enables them.
     */
    public fun initServices() {
        webRequest.initialize()
        if (flavorConstants.isFirebaseEnabled()) {
            firebaseInitializer.initialize()
        }
        if (flavorConstants.isRemoteConfigEnabled()) {
            remoteConfigProvider.fetch()
        }
        // Runs on the IO dispatcher inside viewModelScope, so collecting user info stops when the
        // view model is cleared; each emitted user info is passed to the analytics tracker.
        viewModelScope.launch(Dispatchers.IO) {
            userInfoProvider.userInfo.collect { userInfo ->
                analyticsTracker.setUserInfo(userInfo)
            }
            emarsysHelper.getMessages()
        }
    }

    /**
     * Uses the given token or falls back to the stored one; if neither exists, the call returns
     * without emitting anything.
     */
    public suspend fun loginWithSso(ssoToken: SSOTokenStrategy? = null, deviceToRemove: String? = null) {
        val provision = provisionRepository.getProvision()
        val session = provision?.session
        val token = ssoToken ?: logInUseCase.getStoredSsoToken() ?: return
        // Forced refresh settings come from the provision's SSO authenticator and default to
        // disabled with a delay of 0 when there is no provision or no authenticator.
        val forceRefreshEnabled = provision?.ssoAuthenticator()?.forcedRefresh ?: false
        val forceRefreshDelay = provision?.ssoAuthenticator()?.forcedRefreshDelay ?: 0
        val result = logInUseCase.logIn(
            token,
            session,
            false,
            deviceToRemove,
            forceRefreshEnabled,
            forceRefreshDelay,
            true
        )
        // Success marks the user as logged in before the finish event goes out, so a screen
        // reacting to the event already sees the logged-in flag.
        if (result is SuccessResult) {
            sharedPrefs.setLoggedIn(true)
            _finishEvent.emit(AuthenticationFinishResult.Success(loginAttempt = loginAttempt))
        } else if (result is NorvatorErrorResult) {
            handleNorvatorErrorResult(result, token)
        } else {
            handleErrorResult(result)
        }
    }

    /**
     * Posts the typed code and SSO token to the OrangeSmsLogin endpoint and returns an ErrorResult
     * at once if the provision does not define that endpoint.
     */
    public suspend fun submitSmsCode(codeSms: String?, ssoToken: String?): Result<AuthenticationResponse> {
        val provision = provisionRepository.getProvision()
        val endpoint = provision?.authenticationFunctions()?.get(AuthenticationFunction.OrangeSmsLogin)?.endpoint
            ?: return ErrorResult(IllegalStateException("OrangeSmsLogin endpoint is unavailable."))
        val payload = OroSMSLoginRequest(deviceInfoProvider.getDeviceInfo(), ssoToken, codeSms)
        val request = Request.Builder()
            .url(endpoint)
            .post(gson.toJson(payload).toRequestBody(jsonMediaType()))
            .build()
        val call = okHttpClient.newCall(request)
        // Any response that parses is wrapped as SuccessResult, including non-2xx replies, so the
        // real outcome is decided later by authenticationResult in processSuccessResponse; an
        // empty body parses to null data. Network or parse exceptions become ErrorResult.
        return withContext(Dispatchers.IO) {
            try {
                call.execute().use { response ->
                    SuccessResult(gson.fromJson(response.body?.string(), AuthenticationResponse::class.java))
                }
            } catch (exception: Exception) {
                ErrorResult(exception)
            }
        }
    }

    /**
     * The token is stored before the code is checked. When the server accepts the code and returns
     * a new SSO token, that token, stamped with the current time, is used for a full SSO login.
     */
    public fun verifySmsCode(ssoToken: String, typedCode: String) {
        viewModelScope.launch {
            sharedPrefs.saveSsoToken(ssoToken, getNow())
            when (val result = submitSmsCode(typedCode, ssoToken)) {
                is SuccessResult -> processSuccessResponse(result) { handleSmsFlowError(it) }?.ssoToken?.let { freshToken ->
                    loginWithSso(SSOTokenStrategy.SSOToken(freshToken, getNow()))
                }
                is NorvatorErrorResult -> handleErrorResult(result)
                is ErrorResult -> {
                    result.throwable.printStackTrace()
                    handleErrorResult(result)
                }
            }
        }
    }

    /**
     * The member id is saved first so it is already stored when logInWithMember runs. The Job is
     * returned so the caller can wait for or cancel the check.
     */
    public fun checkMemberSession(memberId: String): Job {
        return viewModelScope.launch {
            sharedPrefs.saveMemberId(memberId)
            when (val result = logInUseCase.logInWithMember()) {
                is SuccessResult -> _finishEvent.emit(AuthenticationFinishResult.Finish())
                is ErrorResult -> {
                    val throwable = result.throwable
                    // Only HttpException carries a server message here; any other throwable gives
                    // an empty message, so handleDemoError falls through to the general error
                    // handling.
                    val message = if (throwable is HttpException) UHttpError.getHttpError(throwable).message else ""
                    handleDemoError(message, result)
                }
                is NorvatorErrorResult -> {
                    handleDemoError(result.error.message, result)
                }
            }
        }
    }

    public fun isMemberSelectionEnabled(): Boolean = memberSelectionUseCase.isMemberSelectionEnabled()

    /**
     * A typed number is sent with a leading zero, for example 612345678 becomes 0612345678, and is
     * flagged with the caller's isMsisdnAvailable value.
     */
    public suspend fun requestSms(phoneNumber: String?, isMsisdnAvailable: Boolean = false) {
        if (!TextUtils.isEmpty(phoneNumber)) {
            requestSmsCode("0$phoneNumber", isMsisdnAvailable)
        } else {
            // Without a phone number, an MSISDN token is requested instead.
            when (val msisdnToken = requestMsisdnToken()) {
                is SuccessResult -> msisdnToken.data.msisdnToken.orEmpty().let {
                    if (!TextUtils.isEmpty(it)) {
                        requestSmsCode(it, true)
                    } else {
                        showSmsPhoneError()
                    }
                }
                is NorvatorErrorResult -> showSmsPhoneError()
                is ErrorResult -> {
                    msisdnToken.throwable.printStackTrace()
                    showSmsPhoneError()
                }
            }
        }
    }

    /**
     * On an accepted response, the returned SSO token is emitted on smsCodeEvent so the screen can
     * move to code entry and later pass that token to verifySmsCode.
     */
    private suspend fun requestSmsCode(msisdnToSend: String, isMsisdnAvailable: Boolean) {
        when (val result = requestMsisdnLogin(msisdnToSend, isMsisdnAvailable)) {
            is SuccessResult -> processSuccessResponse(result) { handleSmsFlowError(it) }?.ssoToken?.let {
                _smsCodeEvent.emit(it)
            }
            is NorvatorErrorResult -> handleSmsFlowError()
            is ErrorResult -> {
                result.throwable.printStackTrace()
                handleSmsFlowError()
            }
        }
    }

    public suspend fun requestMsisdnLogin(msisdnToken: String?, isMsisdnAvailable: Boolean): Result<AuthenticationResponse> {
        val provision = provisionRepository.getProvision()
        val endpoint = provision?.authenticationFunctions()?.get(AuthenticationFunction.OrangeSmsLogin)?.endpoint
            ?: return ErrorResult(IllegalStateException("OrangeSmsLogin endpoint is unavailable."))
        // A token-based request body is used when an MSISDN token is available; otherwise the body
        // carries the plain phone number.
        val requestModel = if (isMsisdnAvailable) {
            MsisdnTokenLoginRequest(deviceInfoProvider.getDeviceInfo(), msisdnToken)
        } else {
            MsisdnLoginRequest(deviceInfoProvider.getDeviceInfo(), msisdnToken)
        }
        val request = Request.Builder()
            .url(endpoint)
            .post(gson.toJson(requestModel).toRequestBody(jsonMediaType()))
            .build()
        val call = okHttpClient.newCall(request)
        return withContext(Dispatchers.IO) {
            try {
                call.execute().use { response ->
                    SuccessResult(gson.fromJson(response.body?.string(), AuthenticationResponse::class.java))
                }
            } catch (exception: Exception) {
                ErrorResult(exception)
            }
        }
    }

    /**
     * When there is no connectivity, no request is made and a success holding an empty token is
     * returned instead.
     */
    public suspend fun requestMsisdnToken(): Result<MsisdnToken> {
        return if (hasConnectivity()) {
            ResultFactory.safeApiCall {
                msisdnAuthApi.getMsisdnToken()
            }
        } else {
            ResultFactory.success(MsisdnToken(""))
        }
    }

    /**
     * Authenticates against the provision's demo endpoint and gives up silently if the function or
     * endpoint is missing or the call does not succeed.
     */
    private suspend fun runDemoAuth() {
        val session = provisionRepository.getProvision()?.session
        val demoFunction = provisionRepository.getProvision()?.demoAuthenticationFunction() ?: return
        val provisionEndpoint = demoFunction.endpoint ?: return
        val provisionData = session?.provisionData
        val result = demoAuthenticator.authenticate(provisionEndpoint, provisionData)
        if (result !is SuccessResult) return
        // A returned SSO token is saved and then used by loginWithSso, which reads it back from
        // storage because no token is passed.
        result.data?.ssoToken?.let { token ->
            sharedPrefs.saveSsoToken(token, getNow())
            loginWithSso()
        }
        // Failure results are only logged with their translated label and are not shown to the
        // user; results without a label are skipped.
        when (result.data?.authenticationResult) {
            AuthenticationResult.Invalid,
            AuthenticationResult.Error,
            AuthenticationResult.Failed,
            AuthenticationResult.Fatal -> {
                result.data
                    ?.takeIf { !it.label.isNullOrBlank() }
                    ?.let { data ->
                        Log.e("DemoAuth", translator.translateErrorAsync(data.label.orEmpty(), data.statusCode, data.labelParams))
                    }
            }
            else -> Unit
        }
    }

    /**
     * Errors that carry a device list take priority: the user gets only the removable devices to
     * choose from and no OSD is shown. Results without a notification label produce no UI at all.
     */
    private suspend fun <T> handleErrorResult(result: Result<T>) {
        if (result is NorvatorErrorResult) {
            val devicesContainer = result.error.solution?.deviceList
            if (devicesContainer != null) {
                _removeDeviceEvent.emit(
                    RemoveDeviceModel(
                        result.error.label,
                        devicesContainer.currentDeviceId,
                        devicesContainer.devices.filter { it.removable }
                    )
                )
                return
            }
        }
        val label = result.getNotificationLabel() ?: return
        // Server errors also pass their user code, label parameters, message and error level, so
        // the OSD and player-stats report carry the server's details; other failures show only the
        // label.
        if (result is NorvatorErrorResult) {
            emitOsdNotification(
                label = label,
                statusCode = result.error.userCode,
                formatArgs = result.error.labelParams,
                apiMessage = result.error.message,
                errorLevel = result.error.errorLevel
            )
        } else {
            emitOsdNotification(label = label)
        }
    }

    /**
     * Device-limit errors and non-retryable errors go straight to handleErrorResult. Only errors
     * marked retry increase loginAttempt and show a retry prompt.
     */
    private suspend fun handleNorvatorErrorResult(result: NorvatorErrorResult<*>, ssoToken: SSOTokenStrategy) {
        if (result.error.solution?.deviceList != null) {
            handleErrorResult(result)
            return
        }
        if (!result.error.retry) {
            handleErrorResult(result)
            return
        }
        loginAttempt++
        backoffEvent.emitBackoff(BackoffOSDData(null, -1L))
        // The prompt falls back to a generic label when the error has none, and its action repeats
        // the SSO login with the same token strategy.
        _retryEvent.emit(
            RetryOSDData(result.getNotificationLabel() ?: "sg.ui.error.something.wrong") {
                launchRetry(result, ssoToken)
            }
        )
    }

    /**
     * Launched in viewModelScope because the retry callback runs outside a coroutine.
     */
    private fun launchRetry(result: NorvatorErrorResult<*>, ssoToken: SSOTokenStrategy) {
        viewModelScope.launch {
            loginWithSso(ssoToken)
        }
    }

    /**
     * Passes withError = false, so a missing phone number is shown to the user but not reported to
     * player stats.
     */
    private suspend fun showSmsPhoneError() {
        emitOsdNotification("sg.ui.signin.sms.phone.error", withError = false)
    }

    private suspend fun showAuthenticationError(result: AuthenticationResponse) {
        emitOsdNotification(
            label = result.label ?: "sg.ui.error.something.wrong",
            statusCode = result.statusCode,
            formatArgs = result.labelParams,
            apiMessage = result.message
        )
    }

    /**
     * Emits the app message before the OSD and then reports to player stats under the API context
     * only when withError is true. The title and onOkClick parameters are not supplied by any
     * caller here, so they stay at their defaults.
     */
    private suspend fun emitOsdNotification(
        label: String,
        title: String? = null,
        statusCode: String? = null,
        formatArgs: List<String>? = null,
        apiMessage: String? = null,
        errorLevel: ErrorLevel? = null,
        onOkClick: (() -> Unit)? = null,
        withError: Boolean = true,
    ) {
        _appMessageEvent.emit(AppMessageEvent(statusCode, label))
        _notificationOSD.emit(
            OSDData(
                label = label,
                title = title,
                statusCode = statusCode,
                labelParams = formatArgs,
                message = apiMessage,
                errorLevelSystem = PlayerStatsContext.API,
                onOkClick = onOkClick
            )
        )
        if (withError) {
            playerStatsRepository.reportError(
                PlayerStatsContext.API,
                statusCode,
                apiMessage,
                translateArgs(label),
                errorLevel
            )
        }
    }

    /**
     * A server message that exactly matches "No such member" clears the saved member id and falls
     * back to demo authentication; any other message is handled as a normal error.
     */
    private suspend fun <T> handleDemoError(message: String?, result: Result<T>) {
        if (message == "No such member") {
            sharedPrefs.clearMemberId()
            runDemoAuth()
        } else {
            handleErrorResult(result)
        }
    }

    /**
     * Logs the server message when one is present and always shows the incorrect-PIN label,
     * whichever SMS step failed.
     */
    private suspend fun handleSmsFlowError(result: Result<AuthenticationResponse>? = null) {
        val response = result?.getData()
        Log.e(TAG, "SMS Flow error: ${response?.message}")
        emitOsdNotification("sg.ui.pin.status.incorrect", withError = false)
    }

    /**
     * Returns the response only for Proceed or Success. Null data and any unlisted result go to
     * the caller's handler, while explicit failure results show the server's own label and status
     * instead.
     */
    private suspend fun processSuccessResponse(
        result: SuccessResult<AuthenticationResponse>,
        handleErrorResponse: suspend (Result<AuthenticationResponse>) -> Unit,
    ): AuthenticationResponse? {
        val data = result.data
        if (data == null) {
            handleErrorResponse(result)
            return null
        }
        return when (data.authenticationResult) {
            AuthenticationResult.Proceed,
            AuthenticationResult.Success -> data
            AuthenticationResult.Invalid,
            AuthenticationResult.Error,
            AuthenticationResult.Failed,
            AuthenticationResult.Fatal -> {
                showAuthenticationError(data)
                null
            }
            else -> {
                handleErrorResponse(result)
                null
            }
        }
    }

    private fun hasConnectivity(): Boolean = isConnected(applicationContext)

    /**
     * Looked up from AnalyticsProvider on each access, not cached in the view model.
     */
    private val analyticsTracker: AnalyticsTracker
        get() = AnalyticsProvider.tracker()

    public val analyticsEvents: AnalyticsEvents
        get() = AnalyticsProvider.events()

    companion object {
        private const val TAG = "OroLoginViewModel"
    }
}
