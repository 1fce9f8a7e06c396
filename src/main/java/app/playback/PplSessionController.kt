/*
 * Tracks one playback session at a time and posts its statistics and player errors as JSON to the
 * PPL URL carried by the media. startSession clears any earlier session, creates a
 * PlaybackStatsTracker and starts a timer, while the listener from createPlayerListener feeds
 * buffering, bitrate and error events into that tracker. The first report goes out after a random
 * delay and later ones every few minutes; each report copies and then resets the tracker's data.
 * endSession cancels the timer and drops the tracker, after which listener events are ignored.
 */
package app.playback

import app.norvator.tv.norvator.model.account.UserDataProvider
import app.norvator.tv.norvator.model.player.AssetMediaUrl
import app.norvator.tv.norvator.model.ppl.PPLDeviceType
import app.norvator.tv.norvator.model.ppl.PPLErrorData
import app.norvator.tv.norvator.model.ppl.PPLErrorType
import app.norvator.tv.norvator.model.ppl.PPLInData
import app.norvator.tv.norvator.model.ppl.PPLNetworkType
import app.norvator.tv.norvator.model.ppl.PPLProviderEncryption
import app.norvator.tv.norvator.model.ppl.PPLRequest
import app.norvator.tv.norvator.model.ppl.PPLResponse
import app.norvator.tv.norvator.model.ppl.PPLSecurityLevel
import app.norvator.tv.norvator.model.ppl.PPLServiceRequest
import app.norvator.tv.norvator.model.ppl.PPLVideoData
import app.norvator.tv.norvator.model.tvapi.Result
import app.norvator.tv.norvator.model.tvapi.NorvatorErrorResult
import app.norvator.tv.norvator.model.tvapi.data
import app.norvator.tv.norvator.model.tvapi.mapper.ErrorMapper
import app.norvator.tv.norvator.model.tvapi.player_stats.ErrorLevel
import app.norvator.tv.norvator.model.tvapi.response.GenericErrorResponse
import app.norvator.tv.norvator.ppl.GeoBlockingPlaybackException
import androidx.annotation.OptIn
import androidx.media3.common.PlaybackException
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.drm.DrmSession
import com.google.gson.Gson
import app.player.state.DrmInfoProvider
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.network.NetworkReceiver
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import player.PlaybackErrorMapper
import app.settings.store.UserPreferences
import app.di.members.ResultFactory
import util.JsonMediaTypes
import util.LifecycleScopes
import java.io.IOException
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.random.Random

/**
 * Collects the statistics and errors of the active playback session and reports them to the PPL endpoint.
 */
class PplSessionController(private val sharedPrefs: UserPreferences,
                           private val userDataProvider: UserDataProvider,
                           private val scope: CoroutineScope,
                           private val networkReceiver: NetworkReceiver,
                           private val gson: Gson,
                           private val okHttpClient: OkHttpClient,
                           private val isTablet: Boolean,
                           private val preferredLocale: StateFlow<Locale>) {

    // Internal state
    private var activeSession: PlaybackStatsTracker? = null
    /**
     * Read from preferences on each startSession and sent in every report, as an empty string when
     * null.
     */
    private var passToken: String? = null
    /**
     * Set only when the media has a PPL URL; while null, reports are still built and their stats
     * reset, but nothing is posted.
     */
    private var currentPPLUrl: String? = null
    /**
     * Holds the most recently launched reporting job. scheduleEventReport overwrites it, so once
     * the first report has gone out it points at the periodic job, and endSession cancels
     * whichever job it holds.
     */
    private var timer: Job? = null

    // --- Lifecycle Management ---

    /**
     * Initializes a new playback session with the given media data.
     */
    fun startSession(assetMediaUrl: AssetMediaUrl) {
        // Runs first so the previous tracker's timer is cancelled and its fields are cleared
        // before any new state is set.
        endSession() // Ensure any previous session is cleared
        passToken = sharedPrefs.passToken

        // Without a myCanal block or a pplUrl no tracker is created, so listener events are
        // dropped and no reports are scheduled, although the pass token is still stored.
        assetMediaUrl.mediaUrl.myCanal?.let { myCanal ->
            val pplUrl = myCanal.pplUrl ?: return@let

            this.currentPPLUrl = pplUrl
            this.activeSession = PlaybackStatsTracker(
                asset = assetMediaUrl.asset,
                mediaUrl = assetMediaUrl.mediaUrl,
                myCanal = myCanal
            )

            scheduleHeartbeat()
        }
    }

    fun endSession() {
        // Returns early only when the tracker is already flagged finished. With no active session,
        // every step below is a null-safe no-op apart from clearing the fields.
        if (activeSession?.isFinished == true) return

        // The tracker is flagged finished and emptied before the reference to it is dropped.
        activeSession?.isFinished = true
        timer?.cancel()
        activeSession?.reset()

        activeSession = null
        passToken = null
        currentPPLUrl = null
    }

    // --- Periodic Reporting ---

    /**
     * Sends a report after the given delay and then starts the periodic reports.
     */
    private fun scheduleHeartbeat(delaySeconds: Long = Random.nextLong(15, 45)) {
        // Random.nextLong(15, 45) excludes the upper bound, so the default delay is 15 to 44
        // seconds. Each emission sends a report and then starts the periodic reporter.
        timer = scope.launch {
            LifecycleScopes.timerFlow(delaySeconds, TimeUnit.SECONDS).collect {
                sendSessionReport()
                scheduleEventReport()
            }
        }
    }

    /**
     * Sends a report every [intervalSeconds] seconds.
     */
    private fun scheduleEventReport(intervalSeconds: Int = 300) {
        // The default of 300 seconds gives one report every five minutes. This launch replaces the
        // heartbeat job stored in timer.
        timer = scope.launch {
            LifecycleScopes.tickerFlow(intervalSeconds, TimeUnit.SECONDS).collect {
                sendSessionReport()
            }
        }
    }

    /**
     * Aggregates all tracked data, builds the DTO, resets session stats,
     * and sends the report to the PPL endpoint.
     */
    private fun sendSessionReport() {
        // Nothing is built or sent while no session is active.
        val currentSession = activeSession ?: return
        // Called before the snapshot so whatever it records is part of the stats copied below. The
        // video id below is contentId, falling back to broadcastId, and is an empty string when
        // both are null.
        currentSession.recordLastBitrate()

        // Build the DTO structure
        val pplInData = PPLInData(
            passToken = passToken.orEmpty(),
            userId = userDataProvider.getDeviceId(),
            appVersion = userDataProvider.getApplicationVersion(),
            deviceType = PPLDeviceType.getType(isTablet),
            os = "Android ${userDataProvider.osVersion} API ${userDataProvider.apiVersion}",
            network = PPLNetworkType.getType(networkReceiver.currentNetworkType()),
            providerType = currentSession.myCanal.pplContentType.orEmpty(),
            videos = listOf(
                PPLVideoData(
                    currentSession.mediaUrl.url,
                    currentSession.myCanal.contentId
                        ?: currentSession.myCanal.broadcastId
                        .orEmpty(),
                    currentSession.myCanal.epgId.orEmpty(),
                    PPLProviderEncryption.WIDEVINE.type,
                    getSecurityLevel().level,
                    null,
                    currentSession.stats.toList(),
                    currentSession.errorList.toList()
                )
            )
        )

        val requestData = PPLServiceRequest("", pplInData)
        val pplRequest = PPLRequest(requestData)

        // Reset stats once the report has been built
        currentSession.reset()

        // stats and errorList were copied with toList above, so the reset cannot empty the built
        // request. The post runs on the IO dispatcher and its Boolean result is not used.
        currentPPLUrl?.let { url ->
            scope.launch(Dispatchers.IO) {
                postPplRequest(url, pplRequest)
            }
        }
    }

    private fun getSecurityLevel(): PPLSecurityLevel {
        // Only the first DRM system listed by DrmInfoProvider decides the level; an empty list
        // yields NONE.
        val info = DrmInfoProvider.getDrmSystems().firstOrNull() ?: return PPLSecurityLevel.NONE
        return PPLSecurityLevel.getType(info.level)
    }

    // --- Player Event Interface ---

    /**
     * Events triggered by the Player implementation.
     */
    interface PlayerEventListener {
        fun onBufferingChanged(isBuffering: Boolean)
        fun onBitrateChanged(bitrate: Int)
        fun onPlayerError(error: PlaybackException)
    }

    /**
     * Every callback reaches activeSession through safe calls, so events that arrive without a
     * session are ignored. The field is read at each call, so one listener keeps working across
     * sessions.
     */
    fun createPlayerListener(): PlayerEventListener = object : PlayerEventListener {
        override fun onBufferingChanged(isBuffering: Boolean) {
            activeSession?.isBuffering = isBuffering
        }

        override fun onBitrateChanged(bitrate: Int) {
            activeSession?.recordBitrate(bitrate)
        }

        override fun onPlayerError(error: PlaybackException) {
            activeSession?.errorList?.add(mapPlaybackError(error))
        }
    }

    @OptIn(UnstableApi::class)
    fun mapPlaybackError(error: PlaybackException): PPLErrorData {
        val errorType = when {
            // Branches are tested in order and the first match wins. A geo-blocking exception is
            // therefore never reported as a DRM or IO problem, and a DRM failure that carries an
            // IO error code counts as DRM_PROBLEM.
            error is GeoBlockingPlaybackException -> PPLErrorType.GEO_BLOCKING

            PlaybackErrorMapper.isDrmError(error) ||
                    error.cause is DrmSession.DrmSessionException -> PPLErrorType.DRM_PROBLEM

            error.errorCode == PlaybackException.ERROR_CODE_IO_FILE_NOT_FOUND ||
                    error.errorCode == PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED ||
                    error.errorCode == PlaybackException.ERROR_CODE_IO_UNSPECIFIED -> PPLErrorType.UNABLE_TO_OPEN_VIDEO

            error.errorCode == PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT -> PPLErrorType.REQUEST_TIMEOUT

            error.errorCode == PlaybackException.ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED ||
                    error.errorCode == PlaybackException.ERROR_CODE_DECODING_FORMAT_UNSUPPORTED ||
                    error.errorCode == PlaybackException.ERROR_CODE_PARSING_MANIFEST_UNSUPPORTED -> PPLErrorType.UNSUPPORTED_VIDEO_FORMAT

            // The HTTP status checks below run only when the error code matched none of the
            // earlier branches. For example, a 408 response becomes REQUEST_TIMEOUT, and any other
            // status falls through to UNABLE_TO_OPEN_VIDEO.
            error.errorCode == PlaybackException.ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE -> PPLErrorType.RESOURCE_PROBLEM_WHILE_READING_VIDEO

            (error.cause as? HttpDataSource.InvalidResponseCodeException)?.responseCode == 401 -> PPLErrorType.INVALID_TOKEN

            (error.cause as? HttpDataSource.InvalidResponseCodeException)?.responseCode == 408 -> PPLErrorType.REQUEST_TIMEOUT

            else -> PPLErrorType.UNABLE_TO_OPEN_VIDEO
        }

        // errorTime uses the preferred locale's value at the moment of mapping, and errorId is the
        // enum name, such as "INVALID_TOKEN".
        return PPLErrorData(
            errorCode = errorType.code,
            errorTime = errorType.errorTime(preferredLocale.value),
            errorId = errorType.name
        )
    }

    // --- Network Logic ---

    private suspend fun postPplRequest(pplUrl: String, myPPLRequest: PPLRequest): Boolean {
        // Gson serializes the whole request tree into the JSON body that is posted to pplUrl.
        val body = gson.toJson(myPPLRequest).toRequestBody(JsonMediaTypes.json())
        val call = okHttpClient.newCall(Request.Builder().url(pplUrl).post(body).build())

        // OkHttp's callback API is bridged into this suspend function. The coroutine waits at
        // await until either onResponse or onFailure completes the deferred.
        val result = withContext(Dispatchers.IO) {
            val deferred = CompletableDeferred<Result<PPLResponse>>()
            call.enqueue(object : Callback {
                @Suppress("UNCHECKED_CAST")
                override fun onResponse(call: Call, response: Response) {
                    // Empty JSON objects are turned into empty arrays before parsing
                    val responseBody = response.use { it.peekBody(Long.MAX_VALUE).string() }?.replace("{}", "[]")
                    // response.use closes the response after peekBody has copied the whole body.
                    // The replace call swaps every "{}" in the text, nested ones included, before
                    // any parsing.
                    val callResult: Result<PPLResponse> = if (responseBody == null) {
                        ResultFactory.failure(IllegalStateException("Null response from ${call.request().url}"))
                    } else {
                        try {
                            // Only 4xx bodies are first read as GenericErrorResponse. Any other
                            // status, or a 4xx whose level does not parse as an error, is parsed
                            // as PPLResponse.
                            val errorResponse = if (response.code in 400 until 500) {
                                gson.fromJson(responseBody, GenericErrorResponse::class.java)
                            } else {
                                null
                            }
                            // An error-level body becomes a NorvatorErrorResult, which is kept as
                            // the result. A parsed PPLResponse is not a Result, so it is wrapped
                            // with ResultFactory.success.
                            val parsed: Any? = if (errorResponse != null &&
                                ErrorLevel.parse(errorResponse.errorLevel)?.isError == true
                            ) {
                                NorvatorErrorResult<PPLResponse>(ErrorMapper.map(errorResponse))
                            } else {
                                gson.fromJson(responseBody, PPLResponse::class.java)
                            }
                            (parsed as? Result<PPLResponse>)
                                ?: ResultFactory.success(parsed) as Result<PPLResponse>
                        } catch (e: Exception) {
                            // Parse exceptions, including malformed JSON, become a failure result
                            // instead of escaping the OkHttp callback.
                            e.printStackTrace()
                            ResultFactory.failure(e)
                        }
                    }
                    deferred.complete(callResult)
                }

                override fun onFailure(call: Call, e: IOException) {
                    // Transport failures also complete the deferred, so await resumes after
                    // whichever callback runs.
                    deferred.complete(ResultFactory.failure(e))
                }
            })
            deferred.await()
        }

        // Returns true when the response carries no errorMessage text. A null at any step of the
        // chain, whether data, response or errorMessage, also gives true.
        return result.data?.response?.errorMessage.isNullOrBlank()
    }
}
