/*
 * Drives video playback for two ExoPlayer instances: a normal player that can be recreated, and an
 * expert-mode player that is fixed for the lifetime of this object. It loads streams through a
 * media source with DRM, applies rules that limit seeking around commercials and fast-forward, and
 * reports state, errors and recovery reasons through StateFlows. The UI calls play(), which
 * launches loadStream() in the coroutine scope. ExoPlayer callbacks then flow into
 * onPlaybackStateChanged, onTracksChanged and onPlayerError, which update statistics, the stop
 * marker, the timer and track selection. Recovery works by publishing a reason on
 * recoveryStateFlow, and each reason is set only once per error kind so that a repeating error
 * falls through to a visible error OSD.
 */
package player

import accessibility.AccessibilityHelper
import ads.AdsManager
import amplitude.AmplitudeParams
import app.analytics.AnalyticsEvents
import app.analytics.AnalyticsTracker
import android.content.Context
import android.media.MediaCodec
import android.media.MediaDrm
import android.net.ConnectivityManager
import android.os.Handler
import android.util.Log
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.common.Tracks
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.ExoPlaybackException
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.dash.manifest.DashManifest
import androidx.media3.exoplayer.drm.DrmSession
import androidx.media3.exoplayer.drm.DrmSessionEventListener
import androidx.media3.exoplayer.drm.DrmSessionManager
import androidx.media3.exoplayer.drm.ExoMediaDrm
import androidx.media3.exoplayer.drm.MediaDrmCallbackException
import androidx.media3.exoplayer.source.MediaSourceEventListener
import androidx.media3.exoplayer.source.MergingMediaSource
import app.norvator.tv.norvator.ds.models.stream.PlayerTypes
import app.norvator.tv.norvator.model.common.Expirable
import app.norvator.tv.norvator.model.common.OSDData
import app.norvator.tv.norvator.model.common.SourceOfDuration
import app.norvator.tv.norvator.model.common.expireIn
import app.norvator.tv.norvator.model.player.AssetMediaUrl
import app.norvator.tv.norvator.model.player.EventTimelineCue
import app.norvator.tv.norvator.model.player.PlayerStartingPoint
import app.norvator.tv.norvator.model.player.SmartLibError
import app.norvator.tv.norvator.model.player.StreamInterval
import app.norvator.tv.norvator.model.player.TimelineCueType
import app.norvator.tv.norvator.model.player.TrackPerMemberData
import app.norvator.tv.norvator.model.player.isLive
import app.norvator.tv.norvator.model.player.isRestartFromPause
import app.norvator.tv.norvator.model.player.response.getRefreshDrm
import app.norvator.tv.norvator.model.thumbnails.ThumbnailDescription
import app.norvator.tv.norvator.model.tvapi.AssetCuePoints
import app.norvator.tv.norvator.model.tvapi.AssetData
import app.norvator.tv.norvator.model.tvapi.PastAsset
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortChannel
import app.norvator.tv.norvator.model.tvapi.ShortTrailer
import app.norvator.tv.norvator.model.tvapi.getData
import app.norvator.tv.norvator.model.tvapi.getNow
import app.norvator.tv.norvator.model.tvapi.isLiveStream
import app.norvator.tv.norvator.model.tvapi.mapper.EventTimelineCueMapper
import app.norvator.tv.norvator.model.tvapi.message_queue.query.MSQAssetParams
import app.norvator.tv.norvator.model.tvapi.player_stats.ErrorLevel
import app.norvator.tv.norvator.model.tvapi.player_stats.PlayerStatsContext
import app.norvator.tv.norvator.model.tvapi.response.ShortStopMarker
import app.norvator.tv.norvator.playback.exo2.ExoEventLogger
import app.norvator.tv.norvator.ppl.GeoBlockingPlaybackException
import controllers.BouquetController
import cdn.CdnCallbackManager
import app.settings.store.UserPreferences
import common.analyticsGenre
import common.analyticsProvider
import common.isPlayTrackingDisabled
import app.player.state.PlaybackState
import app.player.state.PlayerFactory
import app.player.state.PlayerTimer
import app.player.state.PlayerTimerListener
import app.player.state.StopMarkerController
import controller.StreamIntervalMapper
import app.dialogs.AnalyticsProvider.AnalyticsHelperProvider
import core.AppInjector
import app.property.DebugAdapter
import drm.RefreshDrmUseCase
import exo.AppTrackSelector
import exo.BandwidthMeterImpl
import exo.durationMs
import exo.progressMs
import app.favourites.FavouriteRepository
import thumbnailpreview.IntervalType
import thumbnailpreview.ProgressItem
import thumbnailpreview.findProgressItemAt as findInterval
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import navigation.Direction
import app.network.NetworkReceiver
import app.playback.PplSessionController
import statistics.ExpertModeStatsController
import app.playback.PlaybackStatistics
import stats.StatsControllerProvider
import thumbnails.getThumbnailDescription
import tracks.MediaTrack
import tracks.TrackSelectionController
import tv.broadpeak.smartlib.session.streaming.StreamingSession
import ui.PlayerMode
import ui.PlayerSize
import utils.analyticsContentId
import utils.isNotNullOrEmpty
import utils.mapToStringKey
import zapping.getChannelZappingId

/**
 * Implements CastPlayer for the UI, listens to the normal player as a Player.Listener, and is
 * registered on each media source as a DRM event listener. Most methods act on basicPlayer, which
 * recreatePlayer() swaps out, so code should read basicPlayer or getPlayer() at each use rather
 * than caching the reference.
 */
@UnstableApi
class PlayerController(
    private var playerCreator: PlayerCreator,
    private val bandwidthMeter: BandwidthMeterImpl,
    private val stopMarkerController: StopMarkerController,
    private val msqBouquetController: BouquetController,
    private val scope: CoroutineScope,
    private val assetCuePoints: AssetCuePoints,
    private val playerTimerListener: PlayerTimerListener,
    private val statsControllerProvider: StatsControllerProvider,
    private val analytics: AnalyticsTracker,
    private val playbackStatistics: PlaybackStatistics,
    private val sharedPrefs: UserPreferences,
    private val connectivityManager: ConnectivityManager,
    private val debugViewAdapter: DebugAdapter,
    private val trackSelectionController: TrackSelectionController,
    private val expertModePlayerData: PlayerData,
    private val favouritesManager: FavouriteRepository,
    override val accessibilityHelper: AccessibilityHelper,
    private val cdnCallbackManager: CdnCallbackManager,
    private val refreshDRMUseCase: RefreshDrmUseCase
) : CastPlayer, Player.Listener, DrmSessionEventListener {

    /**
     * Set when the normal player first reaches STATE_READY for a stream and cleared by
     * resetPlaybackState(). The L3 security-level recovery in onPlayerError runs only while this
     * is false.
     */
    private var newStreamHasStarted: Boolean = false
    private var eventWithContinueWatching: Boolean = false
    private var continueFromPinResult: Boolean = false
    /**
     * When true, forward seeks are limited to the farthest point already reached, or refused
     * entirely when strict fast-forward is enabled, unless interval data is present.
     */
    private var disallowFastForward: Boolean = false
    /**
     * The coroutine running the current loadStream(). play() cancels it before launching a new
     * one.
     */
    private var job: Job? = null
    /**
     * Stream intervals mapped to ProgressItems. Null means no interval data, which changes how
     * getAllowedSeekPosition branches. A first item flagged isSmartlibAd forces strict seeking and
     * silences commercial seek errors.
     */
    private var ffIntervals: List<ProgressItem>? = null
    /**
     * Becomes true after the first non-trailer play event. From then on, trackPlayEvent clears the
     * source fields of the params and takes the zapping id from the context instead.
     */
    private var playerInstanceAlreadySentEvent = false

    /**
     * The highest progress seen when a seek started, in milliseconds. Lenient fast-forward rules
     * use it as the limit. loadStream resets it to 0 for each non-expert stream.
     */
    private var mostFarthestProgressPoint: Long = 0

    private var currentAsset: ShortAsset? = null
    private var currentAssetMediaUrl: AssetMediaUrl? = null
    /**
     * The current AssetMediaUrl wrapped with an expiry taken from the DRM refreshAfter value, or
     * 300 if that is absent. Once it has expired, the L3 recovery in onPlayerError no longer
     * applies.
     */
    private var expirableAssetData: Expirable<AssetMediaUrl>? = null

    private var playerData = PlayerData(
        PlayerFactory.createPlayer(playerCreator, trackSelectionController),
        PlayerSize.FULL,
        PlayerMode.NORMAL
    )
    /**
     * Replaced by recreatePlayer(), so it is a var that always mirrors playerData.player.
     */
    private var basicPlayer: ExoPlayer = playerData.player
    private val expertModePlayer: ExoPlayer = expertModePlayerData.player
    override val expertModeStatsController: ExpertModeStatsController =
        statsControllerProvider.createExpertModeStatsController()
    /**
     * The statistics controller for the normal player. The one above is attached only to the
     * expert-mode player and the bandwidth meter.
     */
    private val statisticsController: ExpertModeStatsController = statsControllerProvider.createStatsController()
    private val _playerStateFlow = MutableStateFlow(PlaybackState.IDLE)
    override val playerStateFlow: StateFlow<PlaybackState> = _playerStateFlow
    private val _expertModePlayerStateFlow = MutableStateFlow(PlaybackState.IDLE)
    override val expertModePlayerStateFlow: StateFlow<PlaybackState> = _expertModePlayerStateFlow
    /**
     * An OSDData with an empty message key stands for "no error". clearErrors() restores this
     * value.
     */
    private val _playerErrorsStateFlow = MutableStateFlow(OSDData(""))
    override val playerErrorsStateFlow: StateFlow<OSDData> = _playerErrorsStateFlow
    private val _isThumbnailAvailable = MutableStateFlow(false)
    override val isThumbnailAvailable: StateFlow<Boolean> = _isThumbnailAvailable
    /**
     * Holds the recovery step currently in progress. onPlayerError compares against it so that
     * each recovery is attempted at most once before a real error is shown. STATE_READY on the
     * expert player and recreatePlayer() reset it to NONE.
     */
    private val _recoveryStateFlow = MutableStateFlow(CastPlayer.RecoverReason.NONE)
    override val recoveryStateFlow: StateFlow<CastPlayer.RecoverReason> = _recoveryStateFlow
    private val isPlaying = MutableStateFlow(false)
    private var drmManager: DrmSessionManager? = null
    private val eventLogger = ExoEventLogger()
    /**
     * Throttles seek error OSDs. showSeekError shows a message only after the previous expiry has
     * passed.
     */
    private var debounceFFWDTimer: Expirable<Boolean> = Expirable()
    /**
     * Listener for the expert-mode player only. It mirrors its state into the expert StateFlow and
     * statistics, and on STATE_READY clears the shared recovery reason.
     */
    private val expertModeListener = object : Player.Listener {
        override fun onPlaybackStateChanged(playbackState: Int) {
            when (playbackState) {
                Player.STATE_IDLE -> {
                    Log.e(TAG, "expertMode : Player.STATE_IDLE")
                }

                Player.STATE_BUFFERING -> {
                    Log.e(TAG, "expertMode : Player.STATE_BUFFERING")
                    expertModeStatsController.onBuffering(expertModePlayer.progressMs())
                    _expertModePlayerStateFlow.value = PlaybackState.LOADING
                }

                Player.STATE_READY -> {
                    expertModeStatsController.onReady(expertModePlayer.progressMs(), !expertModePlayer.playWhenReady)
                    _expertModePlayerStateFlow.value = PlaybackState.STARTED
                    _recoveryStateFlow.value = CastPlayer.RecoverReason.NONE
                    Log.e(TAG, "expertMode : Player.STATE_READY")
                }

                Player.STATE_ENDED -> {
                    Log.e(TAG, "expertMode : Player.STATE_ENDED")
                    expertModeStatsController.onEnded(expertModePlayer.progressMs())
                    playbackStatistics.stopSession()
                    _expertModePlayerStateFlow.value = PlaybackState.ENDED
                }
            }
            super.onPlaybackStateChanged(playbackState)
        }

        override fun onPlayerError(error: PlaybackException) {
            Log.e(TAG, "expertMode : ${error.printStackTrace()}")
            playbackStatistics.stopSession()
            _expertModePlayerStateFlow.value = PlaybackState.ENDED
            // Passes false as shouldClosePlayer, so this OSD is not toast-only, unlike errors from
            // the normal player.
            _playerErrorsStateFlow.value = buildErrorOsd(error, false)
            super.onPlayerError(error)
        }
    }
    private var videoTracks: ArrayList<Tracks.Group> = arrayListOf()
    private val handler = Handler()
    /**
     * The position that loadStream sought to, kept so that STATE_READY can seek to it again for
     * restart streams. A value of -1 is a sentinel that STATE_READY clears, after seeking to 0
     * when there are breaks. STATE_READY always sets this back to null.
     */
    private var initialPosition: Long? = 0
    private var playerType: PlayerTypes = PlayerTypes.EXO2
    /**
     * Polls progress and duration through the lambdas, so it always reads whichever basicPlayer is
     * current.
     */
    private val timer: PlayerTimer = PlayerTimer(scope, { getProgress() }, { getDuration() })
    /**
     * Read once at construction. Later changes to the accessibility settings are not seen by this
     * instance.
     */
    private val isAudioDescriptionsEnabled = accessibilityHelper.isAudioDescriptionEnabled()
    private val isCaptionsEnabled = accessibilityHelper.isCaptionsEnabled()

    /**
     * Runs after the properties declared above it and before pplCallback and onKeyStatusListener
     * are initialized, so it must not use those two.
     */
    init {
        attachListeners()
        expertModePlayer.addListener(expertModeListener)
        expertModePlayer.addListener(eventLogger)
        expertModePlayer.addAnalyticsListener(expertModeStatsController)
        expertModePlayer.addAnalyticsListener(eventLogger)
        bandwidthMeter.addEventListener(Handler(), expertModeStatsController)
    }

    /**
     * Taken from the statistics controller once. It is nullable, so every PPL notification is
     * skipped when it is absent.
     */
    private val pplCallback: PplSessionController.PlayerEventListener? = statisticsController.pplCallback

    /**
     * Handed to the media source factory so that DRM key status changes can exclude video formats
     * whose keys may not be output. Any exception is swallowed and logged so that playback keeps
     * running.
     */
    private val onKeyStatusListener =
        ExoMediaDrm.OnKeyStatusChangeListener { _, _, exoKeyInformation, _ ->
            try {
                filterUnsupportedTracks(exoKeyInformation)
            } catch (e: Exception) {
                Log.e(TAG, "unable to check tracks support")
            }
        }

    /**
     * Must be called after each new basicPlayer is created. recreatePlayer() depends on this to
     * reconnect statistics and logging.
     */
    private fun attachListeners() {
        basicPlayer.also {
            it.addListener(this)
            it.addListener(eventLogger)
            it.addAnalyticsListener(statisticsController)
            it.addAnalyticsListener(eventLogger)
            bandwidthMeter.addEventListener(Handler(), statisticsController)
        }
    }

    /**
     * Detaches the same listeners that attachListeners added before releasing, so the released
     * instance sends no further callbacks.
     */
    private fun releasePlayer() {
        basicPlayer.also {
            it.removeListener(this)
            it.removeListener(eventLogger)
            it.removeAnalyticsListener(statisticsController)
            it.removeAnalyticsListener(eventLogger)
            it.release()
        }
    }

    private fun onPlaybackEnded() {
        _playerStateFlow.value = PlaybackState.ENDED
        resetPlaybackState()
    }

    /**
     * Stops stop-marker tracking at the current progress and cancels the timer. The thumbnail flag
     * and the started flag are cleared so that the next stream starts fresh.
     */
    override fun resetPlaybackState() {
        _isThumbnailAvailable.value = false
        newStreamHasStarted = false
        stopMarkerController.stopTracking(getProgress())
        timer.cancel(true)
    }

    private fun showLoading() {
        _playerStateFlow.value = PlaybackState.LOADING
    }

    /**
     * Called on each STATE_READY, including the one after a seek, so tracking and the timer are
     * restarted with the current progress and duration.
     */
    private fun onStreamStarted() {
        newStreamHasStarted = true
        _playerStateFlow.value = PlaybackState.STARTED
        // The lazy delegate means getCreditsStartSeconds() runs once and its result is shared by
        // both calls below. The stop marker gets it in milliseconds. The timer gets it in seconds,
        // falling back to the asset's cue point when no credits cue exists.
        currentAsset?.let { asset ->
            val creditsStartSeconds: Long? by lazy { getCreditsStartSeconds() }
            stopMarkerController.startTracking(
                asset,
                getProgress(),
                getDuration(),
                secondsToMillis(creditsStartSeconds)
            )
            timer.start(
                creditsStartSeconds ?: assetCuePoints.getCuePoint(asset),
                playerTimerListener,
                asset.isLiveStream() || asset is ShortChannel
            )
        }
    }

    private fun secondsToMillis(seconds: Long?): Long? {
        return seconds?.let { TimeUnit.SECONDS.toMillis(it) }
    }

    fun isContinueFromPinResult() = continueFromPinResult
    fun isDisallowFastForward() = disallowFastForward
    fun isEventWithContinueWatching() = eventWithContinueWatching

    /**
     * Splits track groups by type. Audio groups are kept only when their first track is supported.
     * Video groups are stored for getVideoFormats(). An empty Tracks returns early and leaves the
     * previous video groups in place.
     */
    private fun handleTrackSelection(tracks: Tracks) {
        if (tracks.isEmpty) return
        videoTracks.clear()

        val audioGroups = ArrayList<Tracks.Group>()
        val subtitleGroups = ArrayList<Tracks.Group>()
        tracks.groups.forEach { group ->
            when (group.type) {
                C.TRACK_TYPE_AUDIO -> {
                    if (group.isTrackSupported(0)) {
                        audioGroups.add(group)
                    }
                }

                C.TRACK_TYPE_VIDEO -> {
                    videoTracks.add(group)
                }

                C.TRACK_TYPE_TEXT -> {
                    subtitleGroups.add(group)
                }
            }
        }
        // The currently selected audio and subtitle groups are passed first, then the full lists
        // along with the accessibility flags fixed at construction.
        trackSelectionController.setSelectedGroups(
            audioGroups.find { it.isSelected },
            subtitleGroups.find { it.isSelected }
        )
        trackSelectionController.setTracks(audioGroups, subtitleGroups, isAudioDescriptionsEnabled, isCaptionsEnabled)
    }

    /**
     * Returns how many seconds of content follow the first CREDITS cue, or null when there is no
     * media URL, no cue or no known duration. For example, a duration of 3,600,000 ms with credits
     * at 3,300,000 ms gives 300.
     */
    private fun PlayerController.getCreditsStartSeconds(): Long? {
        val assetMediaUrl = currentAssetMediaUrl ?: return null
        val cueList by lazy { getCueList(assetMediaUrl, this) }
        val creditsPosition by lazy { findCreditsPosition(cueList) }
        val duration = getDuration()
        return if (duration > 0 && creditsPosition >= 0) {
            TimeUnit.MILLISECONDS.toSeconds(duration - creditsPosition)
        } else {
            null
        }
    }

    /**
     * Cue positions are converted through toStatsPosition, which uses
     * playbackStatistics.toPlayerPosition, so the results are in player position terms. A missing
     * event timeline gives null.
     */
    private fun getCueList(
        assetMediaUrl: AssetMediaUrl,
        playerController: PlayerController
    ): List<EventTimelineCue>? {
        val timeline = assetMediaUrl.mediaUrl.eventTimeline ?: return null
        return EventTimelineCueMapper.map(timeline) { playerController.toStatsPosition(it) }
    }

    private fun toStatsPosition(milliseconds: Long): Long {
        return playbackStatistics.toPlayerPosition(milliseconds)
    }

    /**
     * Returns -1 when no CREDITS cue exists. getCreditsStartSeconds treats any negative value as
     * "no credits".
     */
    private fun findCreditsPosition(cueList: List<EventTimelineCue>?): Long {
        return cueList?.firstOrNull { it.type == TimelineCueType.CREDITS }?.position?.toLong() ?: -1
    }

    /**
     * Compares the exception message against the two substrings in the companion object. A null
     * message counts as not missing.
     */
    private fun isCryptoKeyMissing(exception: MediaCodec.CryptoException): Boolean {
        return exception.message?.contains(EXCEPTION_KEY_NOT_IN_LICENSE) == true ||
                exception.message?.contains(EXCEPTION_KEY_NOT_IN_LICENSE_2) == true
    }

    /**
     * True only for live content or channels whose live position falls inside any break, with both
     * ends inclusive. togglePlayPause uses this to ignore pause requests during a break.
     */
    private fun isSeekBlockedByBreak(): Boolean {
        val livePosition = getLivePositionMs() ?: return false
        if (!isLiveOrChannel()) return false
        val breaks = playbackStatistics.breaks ?: return false
        return breaks.any { abBreak ->
            livePosition >= abBreak.start && livePosition <= abBreak.end
        }
    }

    /**
     * Checks for a thumbnail at position 0 in the current DASH manifest. Other manifest types
     * never report thumbnails.
     */
    private fun hasThumbnail() = getThumbnailDescription(0L)?.uri != null
    private fun hasBreaks() = playbackStatistics.breaks?.any() ?: false
    private fun isLiveOrChannel() =
        currentAsset?.isLiveStream() == true || currentAsset is ShortChannel

    /**
     * For live items, adds the window start time to the progress to give an absolute position.
     * Returns null for non-live items, which callers use as the signal to fall back to plain
     * progress.
     */
    private fun getLivePositionMs(): Long? {
        with(basicPlayer) {
            return if (isCurrentMediaItemLive) {
                currentTimeline.getWindow(currentWindowIndex, Timeline.Window())
                    .windowStartTimeMs + progressMs()
            } else {
                null
            }
        }
    }

    /**
     * Returns null whenever the current manifest is not a DashManifest.
     */
    override fun getThumbnailDescription(position: Long): ThumbnailDescription? {
        return (basicPlayer.currentManifest as? DashManifest)?.getThumbnailDescription(position)
    }

    private fun getAnalyticsEvents(): AnalyticsEvents = AnalyticsHelperProvider.get()

    override fun getProgress(): Long {
        return basicPlayer.progressMs()
    }

    override fun getDuration(): Long {
        return basicPlayer.durationMs()
    }

    override fun getPlayer(): ExoPlayer {
        return basicPlayer
    }

    override fun getPlayerType(): PlayerTypes = playerType

    override fun setPlayerType(type: PlayerTypes) {
        playerType = type
    }

    override fun getExpertModePlayer(): ExoPlayer {
        return expertModePlayer
    }

    /**
     * Any mode other than NORMAL selects the expert-mode data.
     */
    override fun getPlayerData(mode: PlayerMode): PlayerData {
        return if (mode == PlayerMode.NORMAL) playerData else expertModePlayerData
    }

    /**
     * Mutes the player unless the new size is LARGE or FULL, and restores full volume for those
     * two sizes.
     */
    override fun setPlayerSize(mode: PlayerMode, newPlayerSize: PlayerSize) {
        val data = getPlayerData(mode)
        data.size = newPlayerSize
        data.player.volume =
            if (newPlayerSize != PlayerSize.LARGE && newPlayerSize != PlayerSize.FULL) 0.0f else 1.0f
    }

    override fun setPlayWhenReady(canPlayWhenReady: Boolean) {
        basicPlayer.playWhenReady = canPlayWhenReady
    }

    /**
     * Reports false while the stop marker has paused playback, even if playWhenReady is still set.
     */
    override fun isPlayWhenReady(): Boolean =
        basicPlayer.playWhenReady && stopMarkerController.isPausedByStopMarker().not()

    override fun isPlaying(): Boolean = basicPlayer.isPlaying
    /**
     * Live items report the absolute live position. Everything else reports media progress.
     */
    override fun getCurrentPosition(): Long = getLivePositionMs() ?: basicPlayer.progressMs()

    /**
     * For a PastAsset, the request is first capped at getNow() minus the asset start time. For
     * example, a request of 900000 with 600000 elapsed becomes 600000. The farthest point is then
     * raised to the current progress before the seek rules are applied, and a null result means no
     * seek happens.
     */
    override fun seekTo(newProgress: Int) {
        val limitedProgress = (currentAsset as? PastAsset)?.let { asset ->
            val maxProgress = getNow() - asset.startTime
            minOf(newProgress.toLong(), maxProgress)
        }
        val targetProgress = limitedProgress ?: newProgress.toLong()
        val progress = getProgress()
        if (mostFarthestProgressPoint < progress) {
            mostFarthestProgressPoint = progress
        }
        // After an allowed seek, the stop marker is told about a backward seek only if it went
        // from beyond 30000 ms to below it. Seeking from 120000 to 10000 counts. Seeking from
        // 20000 to 5000 does not.
        getAllowedSeekPosition(targetProgress)?.let { allowedProgress ->
            statisticsController.seek()
            basicPlayer.seekTo(allowedProgress)
            val requestedProgress = newProgress.toLong()
            updateStopMarker(
                requestedProgress < progress &&
                        requestedProgress < STOP_MARKER_MINIMUM_PROGRESS &&
                        progress > STOP_MARKER_MINIMUM_PROGRESS
            )
        }
    }

    /**
     * Reports the progress after the seek to the stop marker, together with whether it was treated
     * as a user backward seek.
     */
    fun updateStopMarker(userSeekBackward: Boolean) {
        stopMarkerController.onSeek(getProgress(), userSeekBackward)
    }

    /**
     * Seeks directly, bypassing every fast-forward and commercial rule used by seekTo.
     */
    override fun seekToPosition(position: Long) {
        basicPlayer.seekTo(position)
    }

    /**
     * Records the farthest point before jumping to 0, so lenient fast-forward can return up to
     * where the user was.
     */
    override fun seekToStart() {
        val currentProgress = getProgress()
        if (mostFarthestProgressPoint < currentProgress) {
            mostFarthestProgressPoint = currentProgress
        }
        basicPlayer.seekTo(0L)
    }

    /**
     * Clamps the target to between 0 and the duration, then goes through seekTo so the usual rules
     * apply. For example, progress 10000 with a delta of -30000 seeks to 0.
     */
    override fun seekRelative(deltaSeek: Long) {
        val progress = getProgress().plus(deltaSeek).coerceAtLeast(0)
        val duration = getDuration()
        seekTo(progress.coerceAtMost(duration).toInt())
    }

    // Returns the position the user may seek to, or null when the seek is not allowed.
    private fun getAllowedSeekPosition(newProgress: Long): Long? {
        // Backward seeks are handled first. With fast-forward disallowed and no intervals, strict
        // mode refuses the seek and lenient mode caps it at the farthest point. Smartlib ad
        // intervals always use strict rules. Lenient mode allows any target up to the farthest
        // point, and every other case goes to the interval rules.
        val isStrictFfwdEnabled = sharedPrefs.strictFFWDEnabled
        if (newProgress < getProgress()) {
            playerTimerListener.onSeek()
            return handleBackwardSeek(newProgress)
        }
        if (isDisallowFastForward() && ffIntervals == null) {
            if (isStrictFfwdEnabled) {
                showChannelSeekError()
                return null
            }
            if (newProgress > mostFarthestProgressPoint) {
                showChannelSeekError()
                return mostFarthestProgressPoint
            }
            return newProgress
        }
        if (ffIntervals.isNotNullOrEmpty()) {
            if (ffIntervals?.getOrNull(0)?.isSmartlibAd == true) {
                return restrictStrictSeek(newProgress)
            }
        }
        if (!isStrictFfwdEnabled && mostFarthestProgressPoint >= newProgress) {
            return newProgress
        }
        return applyFfwdRestriction(newProgress, isStrictFfwdEnabled)
    }

    /**
     * Intervals are looked up only for SSAI streams. A restart-from-pause stream with fast-forward
     * disallowed cannot go before its initial position. A seek that starts inside a commercial is
     * refused. A target inside a commercial snaps to the start of that commercial so it is played.
     */
    private fun handleBackwardSeek(newProgress: Long): Long? {
        val progress = getProgress()
        val isSsai = currentAssetMediaUrl?.mediaUrl?.ssai == true
        val currentInterval = if (isSsai) ffIntervals?.findInterval(progress) else null
        val targetInterval = if (isSsai) ffIntervals?.findInterval(newProgress) else null
        if (isDisallowFastForward() && currentAssetMediaUrl?.isRestartFromPause() == true) {
            val restartPosition = currentAssetMediaUrl?.initialPosition ?: 0L
            if (newProgress < restartPosition) {
                showChannelSeekError()
                return currentAssetMediaUrl?.initialPosition ?: newProgress
            }
        }
        if (currentInterval?.streamType == IntervalType.COMMERCIALS) {
            return null
        }
        if (targetInterval != null && targetInterval.streamType == IntervalType.COMMERCIALS) {
            return targetInterval.startTime
        }
        playerTimerListener.onSeek()
        return newProgress
    }

    private fun applyFfwdRestriction(newProgress: Long, strictFFWDEnabled: Boolean): Long? {
        return if (strictFFWDEnabled) restrictStrictSeek(newProgress) else restrictLenientSeek(newProgress)
    }

    // Allows seeking up to the end of the current stream interval, never into commercials.
    private fun restrictLenientSeek(newProgress: Long): Long {
        val interval = ffIntervals?.findInterval(mostFarthestProgressPoint)
        if (interval != null && interval.streamType == IntervalType.COMMERCIALS) {
            showCommercialError()
            return mostFarthestProgressPoint
        }
        if (interval != null && interval.streamType == IntervalType.STREAM && newProgress > interval.endTime) {
            showCommercialError()
            return interval.endTime
        }
        return newProgress
    }

    // Blocks seeking during commercials and stops short of the end of the current interval.
    private fun restrictStrictSeek(newProgress: Long): Long? {
        val interval = ffIntervals?.findInterval(getProgress())
        val allowedProgress: Long? = if (interval == null || interval.streamType != IntervalType.COMMERCIALS) {
            if (interval != null && newProgress >= interval.endTime.toInt()) {
                interval.endTime - sharedPrefs.getCommercialSeekOffset()
            } else {
                newProgress
            }
        } else {
            null
        }
        if (allowedProgress == null || allowedProgress != newProgress) {
            showCommercialError()
        }
        return allowedProgress
    }

    /**
     * If the position lies in any interval that is not STREAM, returns that interval's end.
     * Otherwise the position is returned unchanged.
     */
    override fun getPositionAfterCommercial(position: Long): Long {
        val interval = ffIntervals?.findInterval(position)
        return if (interval?.streamType != IntervalType.STREAM && interval != null) interval.endTime else position
    }

    /**
     * Does nothing unless the player is actually playing, so the stop marker and the pause
     * analytics event are not triggered twice.
     */
    override fun pausePlayback() {
        if (basicPlayer.isPlaying) {
            stopMarkerController.onPause()
            basicPlayer.pause()
            trackPauseEvent()
        }
    }

    override fun startPlayback() {
        stopMarkerController.onPlay()
        basicPlayer.play()
    }

    /**
     * A pause during a live break is ignored. Otherwise it toggles. The callback runs only on
     * pause, and statistics record the progress at the moment of the toggle.
     */
    override fun togglePlayPause(callback: () -> Unit) {
        val isPlaying = basicPlayer.isPlaying
        if (isPlaying && isSeekBlockedByBreak()) return

        if (isPlaying) {
            pausePlayback()
            callback()
            statisticsController.onPause(getProgress())
        } else {
            startPlayback()
            getAnalyticsEvents().trackCustom("player_button_resume", null)
            statisticsController.onResume(getProgress())
        }
    }

    /**
     * Rebuilds the current parameters so that all other track selection settings stay as they are.
     */
    override fun setMaxVideoBitrate(restriction: Int) {
        basicPlayer.trackSelectionParameters =
            basicPlayer.trackSelectionParameters.buildUpon()
                .setMaxVideoBitrate(restriction)
                .build()
    }

    override fun getStopMarker(): ShortStopMarker? {
        return stopMarkerController.getStopMarker(getProgress())
    }

    override fun resetStopMarker() {
        stopMarkerController.reset()
    }

    /**
     * The old player is stopped, cleared and released, with its listeners detached, before the new
     * one is created and assigned. releasePlayer acts on whatever basicPlayer currently refers to,
     * so this order matters. Size and mode are carried over by copying playerData.
     */
    override fun recreatePlayer() {
        _recoveryStateFlow.value = CastPlayer.RecoverReason.NONE
        basicPlayer.pause()
        basicPlayer.stop()
        basicPlayer.clearMediaItems()
        releasePlayer()
        playerData = playerData.copy(player = PlayerFactory.createPlayer(playerCreator, trackSelectionController))
        basicPlayer = playerData.player
        attachListeners()
    }

    /**
     * Ends the statistics session and releases both players along with track selection. After this
     * the controller cannot play again.
     */
    override fun release() {
        resetPlaybackState()
        newStreamHasStarted = false
        playbackStatistics.endSession()
        statisticsController.onEnded(getProgress())
        releasePlayer()
        expertModePlayer.also {
            it.removeListener(this)
            it.removeListener(eventLogger)
            it.removeAnalyticsListener(expertModeStatsController)
            it.removeAnalyticsListener(eventLogger)
            it.release()
        }
        trackSelectionController.reset()
    }

    override fun setPipEnabled(isPIPEnabled: Boolean) {
        playbackStatistics.setPipEnabled(isPIPEnabled)
    }

    override fun stopTimer() {
        timer.stop()
    }

    override fun resumeTimer() {
        timer.resume(false)
    }

    override fun clearErrors() {
        _playerErrorsStateFlow.value = OSDData("")
    }

    /**
     * Returns the mutable flow itself, so callers can write to it as well. onIsPlayingChanged
     * keeps it in step with the player.
     */
    override fun isPlayingFlow(): MutableStateFlow<Boolean> = isPlaying

    override fun isTrackSelectionReady(): Boolean = trackSelectionController.isReady()
    override fun getTracks(): List<MediaTrack> = trackSelectionController.getTracks()
    override fun getTrackLabels(): List<String> = trackSelectionController.getTrackLabels()
    override fun selectTrack(track: MediaTrack) {
        trackSelectionController.selectTrack(track)
    }

    override fun isCaptionsEnabled(): Boolean = isCaptionsEnabled
    override fun isAudioDescriptionsEnabled(): Boolean = isAudioDescriptionsEnabled
    override fun resetTrackSelection() = trackSelectionController.resetSelection()

    override fun onTracksChanged(tracks: Tracks) = handleTrackSelection(tracks)

    /**
     * Returns the formats of the selected video group sorted by ascending bitrate, or an empty
     * list when no video group is selected.
     */
    private fun getVideoFormats(): List<Format> {
        val trackGroup =
            videoTracks.firstOrNull { it.isSelected }?.mediaTrackGroup
        return if (trackGroup == null || trackGroup.length == 0) emptyList() else {
            val formats = ArrayList<Format>(trackGroup.length)
            (0 until trackGroup.length).forEach { formats.add(trackGroup.getFormat(it)) }
            formats.sortedWith { format, format2 -> compareBitrate(format, format2) }
        }
    }

    private fun compareBitrate(format: Format, format2: Format) = format.bitrate - format2.bitrate

    override fun setStatisticsId(id: String?) {
        playbackStatistics.setStatisticsId(id)
    }

    override fun getStatisticsValue(): Long {
        return statisticsController.getStatisticsValue()
    }

    override fun updateStreamProgress(streamProgress: Long) {
        playbackStatistics.updateProgress(streamProgress, getLivePositionMs())
    }

    override fun syncStreamProgress() {
        updateStreamProgress(basicPlayer.progressMs())
    }

    override fun onDestroy() {
        statsControllerProvider.release()
    }

    override fun onContinueWatchingChanged(eventWithContinueWatching: Boolean) {
        this.eventWithContinueWatching = eventWithContinueWatching
    }

    override fun setContinueFromPinResult(continueFromPinResult: Boolean) {
        this.continueFromPinResult = continueFromPinResult
    }

    override fun setDisallowFastForward(disallowFastForward: Boolean) {
        this.disallowFastForward = disallowFastForward
    }

    /**
     * Null clears the interval data, which switches the seek rules to their no-interval branches.
     */
    override fun setFfIntervals(ffIntervals: List<StreamInterval>?) {
        this.ffIntervals = ffIntervals?.let { StreamIntervalMapper.map(it) }
    }

    override fun setTimerEndTime(endTime: Long) {
        timer.setEndTime(endTime)
    }

    /**
     * Null until play() has stored an AssetMediaUrl. Otherwise it bundles the asset id, title and
     * stats blob for error OSDs.
     */
    override fun getCurrentAssetParams(): MSQAssetParams? {
        return currentAssetMediaUrl?.let {
            MSQAssetParams(
                it.asset.id,
                it.asset.title,
                it.mediaUrl.statsBlob
            )
        }
    }

    /**
     * On a mobile network with a non-zero user bitrate below 1000000, the user value is used. In
     * every other case the cap is 1000000. For example, mobile with 500000 gives 500000, Wi-Fi
     * gives 1000000, and a user value of 0 gives 1000000.
     */
    private fun getBitrateLimit(): Int {
        val bitrate = sharedPrefs.getBitrate()
        return if (NetworkReceiver.isMobileNetwork(connectivityManager) && bitrate < 1000000 && bitrate != 0) {
            bitrate
        } else {
            1000000
        }
    }

    /**
     * Picks the widest selected-group format narrower than 1280 pixels and returns without changes
     * if there is none. The cap is then set from the limit setting, the user bitrate, or that
     * format's bitrate, checked in that order.
     */
    private fun restrictToLowResolution() {
        val filteredToLowQualityFormat = getVideoFormats().filter {
            it.width < 1280
        }.ifEmpty {
            return
        }.maxBy {
            it.width
        }
        when {
            sharedPrefs.isBitrateLimitEnabled() -> {
                setMaxVideoBitrate(getBitrateLimit())
            }

            shouldLimitBitrate(filteredToLowQualityFormat) -> {
                setMaxVideoBitrate(sharedPrefs.getBitrate())
            }

            else -> {
                setMaxVideoBitrate(filteredToLowQualityFormat.bitrate)
            }
        }
    }

    /**
     * True only on a mobile network when the user bitrate is non-zero, does not exceed the chosen
     * format's bitrate, and high quality on mobile is turned off.
     */
    private fun shouldLimitBitrate(filteredToLowQualityFormat: Format): Boolean {
        return sharedPrefs.getBitrate() != 0 &&
                sharedPrefs.getBitrate() <= filteredToLowQualityFormat.bitrate &&
                !sharedPrefs.isHighQualityOnMobile() &&
                NetworkReceiver.isMobileNetwork(connectivityManager)
    }

    /**
     * Writes each byte as two lower-case hex digits, for example 10 as "0a" and -1 as "ff". Null
     * input gives an empty string.
     */
    private fun toHexString(bytes: ByteArray?): String {
        if (bytes == null) {
            return ""
        }
        return buildString {
            for (b in bytes) {
                val hexString = Integer.toHexString(b.toInt() and 0xFF)
                append(if (hexString.length == 1) "0" else "")
                append(hexString)
            }
        }
    }

    // Excludes video formats whose PSSH data contains a key that may not be output on this device.
    private fun filterUnsupportedTracks(exoKeyInformation: List<ExoMediaDrm.KeyStatus>) {
        val outputKeys = ArrayList<ByteArray>()
        exoKeyInformation.forEach {
            if (it.statusCode == MediaDrm.KeyStatus.STATUS_OUTPUT_NOT_ALLOWED) {
                outputKeys.add(it.keyId)
            }
        }
        if (outputKeys.isNotEmpty()) {
            getVideoFormats().forEach { format ->
                val drmInitData = format.drmInitData ?: return@forEach
                for (i in 0 until drmInitData.schemeDataCount) {
                    val schemeData =
                        drmInitData.get(i).takeIf { it.uuid == C.COMMON_PSSH_UUID } ?: continue
                    val adaptationSetKeys = toHexString(schemeData.data)
                    outputKeys.forEach {
                        if (adaptationSetKeys.contains(toHexString(it))) {
                            Log.d(
                                TAG,
                                "exclude ${format.bitrate} track based on AdaptationSet support"
                            )
                            (basicPlayer.trackSelector as? AppTrackSelector)?.formatFilter?.exclude(format)
                        }
                    }
                }
            }
        }
    }

    /**
     * Codes 800 to 899 add the HTTP status and message, read from the exception three causes deep,
     * to the message code. With a default shouldClosePlayer the OSD is shown as a toast only.
     */
    private fun buildErrorOsd(
        exception: PlaybackException,
        shouldClosePlayer: Boolean = true
    ): OSDData {
        val errorMapping = exception.toErrorMapping()
        val mappedMessage: String = if (exception.isSubtitleError()) {
            "sg.ui.subtitle.broken"
        } else {
            "sg.ui.error.player.stream_problem"
        }
        val httpCodeAndMessage = if (errorMapping.errorCode in 800..899) {
            val httpException =
                exception.cause?.cause?.cause as? HttpDataSource.InvalidResponseCodeException
            val httpCode = httpException?.responseCode
            val httpMessage = httpException?.responseMessage
            "HTTP $httpCode - $httpMessage"
        } else {
            null
        }
        val code: String = if (httpCodeAndMessage.isNullOrEmpty()) {
            errorMapping.messageCode
        } else {
            "${errorMapping.messageCode} $httpCodeAndMessage"
        }
        return OSDData(
            messageKey = mappedMessage,
            titleKey = "sg.ui.error.player",
            showToastOnly = shouldClosePlayer,
            errorCode = errorMapping.errorCode.toString(),
            errorLevel = ErrorLevel.FATAL,
            actionList = emptyList(),
            errorDescription = errorMapping.errorMappingDescription?.message,
            context = PlayerStatsContext.PLAYER,
            errorMsg = code,
            params = getCurrentAssetParams(),
            errorType = errorMapping.category.type
        )
    }

    /**
     * The expert path creates a streaming session and uses its listener. The normal path creates
     * only a session listener. If no smartlib URL comes back, an error is shown and nothing is
     * prepared. Expert mode returns right after prepare, which skips position handling, the DRM
     * expiry, favourites and the play event.
     */
    override suspend fun loadStream(
        context: Context,
        assetMediaUrl: AssetMediaUrl,
        recoverReason: CastPlayer.RecoverReason?,
        adsCallback: AdsManager.AdsCallback,
        amplitudeParamsInterface: AmplitudeParams?,
        assetData: AssetData?
    ) {
        cdnCallbackManager.reset()
        val player: ExoPlayer = if (assetMediaUrl.isExpertMode) {
            expertModeStatsController.setup(assetMediaUrl.mediaUrl) { expertModePlayer.progressMs() }
            expertModeStatsController.setAssetMediaUrl(assetMediaUrl)
            expertModePlayer
        } else {
            mostFarthestProgressPoint = 0L
            statisticsController.setAssetMediaUrl(assetMediaUrl)
            basicPlayer
        }
        val mediaUrl = assetMediaUrl.mediaUrl
        val streamingSession: StreamingSession?
        val sessionListener: MediaSourceEventListener?
        if (assetMediaUrl.isExpertMode) {
            streamingSession = playbackStatistics.startStreamingSession(player, assetMediaUrl, adsCallback)
            sessionListener = streamingSession?.listener as? MediaSourceEventListener
        } else {
            sessionListener = playbackStatistics.createSessionListener(player, assetMediaUrl, adsCallback)
            streamingSession = null
        }
        val smartLibUrlData = playbackStatistics.getSmartLibUrl(mediaUrl.url, streamingSession)
        val streamUrl = smartLibUrlData?.url
        if (streamUrl == null) {
            showSmartLibError(smartLibUrlData?.error)
            return
        }
        val (source, manager) = PlayerFactory.createMediaSource(
            context,
            streamUrl,
            PlayerFactory.getMediaType(mediaUrl.mediaType),
            mediaUrl.getRefreshDrm(),
            bandwidthMeter,
            refreshDRMUseCase,
            mediaUrl.subtitles,
            recoverReason,
            onKeyStatusListener
        )
        // The DRM manager is kept, and this controller, the logger and any session listener
        // receive callbacks on the main handler.
        drmManager = manager
        source.addDrmEventListener(handler, this)
        source.addEventListener(handler, eventLogger)
        if (sessionListener != null) {
            source.addEventListener(handler, sessionListener)
        }
        // Restart streams keep their position when the source is set. Other streams reset it.
        player.setMediaSource(source, !assetMediaUrl.isRestart)
        player.prepare()
        if (assetMediaUrl.isExpertMode) {
            expertModeStatsController.onPrepared()
            player.playWhenReady = true
            cdnCallbackManager.setTeardown(assetMediaUrl.mediaUrl.cdnCallbacks?.teardown)
            return
        }
        statisticsController.onPrepared()
        player.playWhenReady = !assetMediaUrl.isPaused
        // An explicit initial position takes precedence over the marker position. Positive
        // positions are converted with toPlayerPosition. Zero and negative values, including the
        // -1 sentinel, are sought to as they are.
        val startPosition: Long? = assetMediaUrl.initialPosition ?: mediaUrl.marker?.currentPlayablePosition()
        val seekPosition = startPosition?.let { position ->
            val adjustedPosition = if (position > 0L) playbackStatistics.toPlayerPosition(position) else position
            player.seekTo(adjustedPosition)
            adjustedPosition
        }
        initialPosition = seekPosition
        // Without a start position, a restart stream seeks to 1 and a live stream jumps to the
        // live edge.
        if (seekPosition == null && assetMediaUrl.isRestart) {
            basicPlayer.seekTo(1L)
        } else if (initialPosition == null && assetMediaUrl.isLive()) {
            basicPlayer.seekToLiveEdge()
        }
        // Starts the window in which the L3 recovery in onPlayerError may still run.
        expirableAssetData = assetMediaUrl.expireIn(assetMediaUrl.mediaUrl.drm?.refreshAfter ?: 300)
        val favouriteIds: List<String> = favouritesManager.fetchFavourites().getData() ?: emptyList()
        val isFav = favouriteIds.any { it == assetMediaUrl.asset.id }
        trackPlayEvent(assetMediaUrl, amplitudeParamsInterface, isFav, context, assetData)
        cdnCallbackManager.setTeardown(assetMediaUrl.mediaUrl.cdnCallbacks?.teardown)
    }

    /**
     * Stores the asset before launching the load, so position rules, errors and analytics refer to
     * it right away. Any earlier load job is cancelled first. The teardown callback is set here
     * and again when loading finishes.
     */
    override fun play(
        context: Context,
        assetMediaUrl: AssetMediaUrl,
        adsCallback: AdsManager.AdsCallback,
        recoverReason: CastPlayer.RecoverReason?,
        amplitudeParamsInterface: AmplitudeParams?,
        assetData: AssetData?
    ) {
        statisticsController.setup(assetMediaUrl.mediaUrl) { getProgress() }
        trackSelectionController.reset()
        currentAssetMediaUrl = assetMediaUrl
        currentAsset = assetMediaUrl.asset
        job?.cancel()
        job = scope.launch {
            loadStream(context, assetMediaUrl, recoverReason, adsCallback, amplitudeParamsInterface, assetData)
        }
        cdnCallbackManager.setTeardown(assetMediaUrl.mediaUrl.cdnCallbacks?.teardown)
    }

    /**
     * Does nothing. This controller plays content only through play().
     */
    override suspend fun playAsset(
        context: Context,
        asset: ShortAsset,
        stopMarker: ShortStopMarker?,
        isLive: Boolean,
        startingPoint: PlayerStartingPoint?,
        playlistParam: String?,
        shouldPause: Boolean,
        pausePosition: Long?,
        preferredSubtitles: TrackPerMemberData?,
        preferredAudio: TrackPerMemberData?,
        amplitudeParamsInterface: AmplitudeParams?,
        isFav: Boolean?,
        assetData: AssetData?
    ) = Unit

    /**
     * The player action always uses the current programme title for channels. For non-trailers,
     * every play event after the first clears the source fields of the caller's params and uses
     * the zapping id from the context. The continue-watching flag and the already-sent flag are
     * updated even when play tracking is disabled.
     */
    private fun trackPlayEvent(
        assetMediaUrl: AssetMediaUrl,
        params: AmplitudeParams?,
        isFav: Boolean?,
        context: Context,
        assetData: AssetData?
    ) {
        val asset = assetMediaUrl.asset
        analytics.trackPlayerAction(
            "play",
            "details",
            assetMediaUrl.startedFrom,
            asset.type.type,
            when (asset) {
                is ShortChannel -> asset.now?.title ?: asset.title
                else -> asset.title
            },
            asset.analyticsContentId(),
            asset.analyticsGenre(),
            asset.analyticsProvider()
        )

        if (asset !is ShortTrailer) {
            if (playerInstanceAlreadySentEvent && params != null) {
                params.sourceScreen = null
                params.sourceRow = null
                params.sourceColumn = null
                params.sourceSection = null
                params.sourceQuery = null
            }

            val adjustChannelZappingId = if (playerInstanceAlreadySentEvent) {
                getChannelZappingId(context)
            } else {
                params?.channelZappingId
            }

            if (!asset.isPlayTrackingDisabled()) {
                getAnalyticsEvents().eventPlay(
                    asset,
                    adjustChannelZappingId,
                    isEventWithContinueWatching(),
                    isFav,
                    assetMediaUrl.startedFrom == PlayerStartingPoint.SUGGESTION_PROGRAM_END,
                    params,
                    assetData,
                )
            }
            onContinueWatchingChanged(false)
            playerInstanceAlreadySentEvent = true
        }
    }

    /**
     * Returns without tracking when no asset is loaded. The provider field is always sent as null
     * here.
     */
    private fun trackPauseEvent() {
        val assetMediaUrl = currentAssetMediaUrl ?: return
        val asset = currentAsset ?: return
        analytics.trackPlayerAction(
            "pause",
            "details",
            assetMediaUrl.startedFrom,
            asset.type.type,
            if (asset is ShortChannel) asset.now?.title ?: asset.title else asset.title,
            asset.analyticsContentId(),
            asset.analyticsGenre(),
            null
        )
    }

    private fun trackError(error: Exception) {
        currentAsset?.let {
            analytics.trackError(error, it.id, it.type.type)
        }
    }

    /**
     * Used for errors that map to a known PlayerError. It ends the statistics session and
     * publishes an ERROR-level OSD that carries the full stack trace.
     */
    private fun handle(
        error: PlayerError,
        exception: Exception
    ) {
        trackError(exception)
        playbackStatistics.endSession()
        debugViewAdapter.setError(AppInjector.getTranslations().translate(error.label))
        _playerErrorsStateFlow.value = OSDData(
            messageKey = error.label,
            errorCode = error.errorCode,
            errorLevel = ErrorLevel.ERROR,
            context = PlayerStatsContext.PLAYER,
            errorMsg = exception.stackTraceToString(),
            params = getCurrentAssetParams(),
        )
    }

    private fun showChannelSeekError() {
        showSeekError("sg.ui.player.seek.channel", "936")
    }

    /**
     * Shows nothing if the previous seek message is still within its expireIn(5) window. Seek
     * messages are INFO level and do not hide automatically.
     */
    private fun showSeekError(translatedMsgKey: String, errorCode: String) {
        if (debounceFFWDTimer.hasExpired) {
            debounceFFWDTimer = true.expireIn(5)
            _playerErrorsStateFlow.value = OSDData(
                messageKey = translatedMsgKey,
                titleKey = "sg.ui.player.seek",
                showToastOnly = false,
                errorCode = errorCode,
                errorLevel = ErrorLevel.INFO,
                context = PlayerStatsContext.PLAYER,
                params = getCurrentAssetParams(),
                autoHide = false,
            )
        }
    }

    /**
     * Suppressed when the intervals come from smartlib ads.
     */
    private fun showCommercialError() {
        if (ffIntervals?.getOrNull(0)?.isSmartlibAd != true) {
            showSeekError("sg.ui.player.seek.commercial", "937")
        }
    }

    /**
     * A missing key or code falls back to the generic message key and code 814. An unparsable code
     * also becomes 814 for the exception passed to the PPL callback.
     */
    private fun showSmartLibError(error: SmartLibError?) {
        val (key, errorCode) = error.mapToStringKey()
        pplCallback?.onPlayerError(
            GeoBlockingPlaybackException(
                key ?: "",
                errorCode?.toIntOrNull() ?: 814
            )
        )
        _playerErrorsStateFlow.value = OSDData(
            messageKey = key ?: "sg.ui.error.something.wrong",
            titleKey = "sg.ui.error.player",
            showToastOnly = true,
            errorCode = errorCode ?: "814",
            errorLevel = ErrorLevel.ERROR,
            context = PlayerStatsContext.PLAYER,
            errorMsg = error?.string,
            params = getCurrentAssetParams()
        )
    }

    /**
     * Only normal-player transitions arrive here. The expert player has its own listener.
     */
    override fun onPlaybackStateChanged(playbackState: Int) {
        when (playbackState) {
            Player.STATE_IDLE -> {
                Log.e(TAG, "Player.STATE_IDLE")
                _playerStateFlow.value = PlaybackState.IDLE
            }

            Player.STATE_BUFFERING -> {
                Log.e(TAG, "Player.STATE_BUFFERING")
                statisticsController.onBuffering(getProgress())
                pplCallback?.onBufferingChanged(true)
                showLoading()
            }

            // The -1 sentinel is cleared first, with a seek to 0 when there are breaks. A restart
            // stream is moved back to its stored start if it has drifted. initialPosition is then
            // cleared so this happens only on the first STATE_READY after a load.
            Player.STATE_READY -> {
                Log.e(TAG, "Player.STATE_READY")
                pplCallback?.onBufferingChanged(false)
                currentAssetMediaUrl?.let {
                    if (initialPosition == -1L) {
                        initialPosition = null
                        if (hasBreaks()) basicPlayer.seekTo(0)
                    }
                }
                val position = initialPosition
                if (position != null
                    && basicPlayer.progressMs() != position
                    && currentAssetMediaUrl?.isRestart == true
                ) {
                    basicPlayer.seekTo(position)
                }
                initialPosition = null
                // Thumbnails are offered only when the setting is on and the manifest has a
                // thumbnail at position 0.
                _isThumbnailAvailable.value = sharedPrefs.isThumbnailSeekingEnabled && hasThumbnail()
                playbackStatistics.updateProgress(getProgress(), getLivePositionMs())
                statisticsController.onReady(getProgress(), !basicPlayer.playWhenReady)
                onStreamStarted()
            }

            Player.STATE_ENDED -> {
                Log.e(TAG, "Player.STATE_ENDED")
                statisticsController.onEnded(getProgress())
                playbackStatistics.endSession()
                onPlaybackEnded()
            }
        }
        super.onPlaybackStateChanged(playbackState)
    }

    /**
     * Tries each recovery in order. Every recovery except the live-window one runs only if it is
     * not already the current recovery reason, so a repeated error falls through. A mapped
     * PlayerError is then handled, and anything left is shown as a fatal OSD.
     */
    override fun onPlayerError(error: PlaybackException) {
        pplCallback?.onPlayerError(error)

        val cause = (error as? ExoPlaybackException)?.cause
        // A missing crypto key caps video at 480x272 and asks for recovery.
        if (cause is MediaCodec.CryptoException && isCryptoKeyMissing(cause)) {
            if (_recoveryStateFlow.value != CastPlayer.RecoverReason.CRYPTO_KEY_NOT_AVAILABLE) {
                basicPlayer.trackSelectionParameters = basicPlayer.trackSelectionParameters
                    .buildUpon()
                    .setMaxVideoSize(480, 272)
                    .build()
                Log.e(TAG, "CRYPTO_KEY_NOT_AVAILABLE error - set setMaxVideoSize to 480x272 -> recovery")
                _recoveryStateFlow.value = CastPlayer.RecoverReason.CRYPTO_KEY_NOT_AVAILABLE
                return
            }
        }

        // DRM session and security-level errors reduce resolution, but only before the stream has
        // started and while the asset data has not expired.
        if (error.cause is DrmSession.DrmSessionException || error.isSecurityLevelError()) {
            if (_recoveryStateFlow.value != CastPlayer.RecoverReason.L3_SECURITY_LEVEL) {
                val assetData = expirableAssetData
                if (assetData != null && !assetData.hasExpired && !newStreamHasStarted) {
                    restrictToLowResolution()
                    Log.e(TAG, "L3 security level error -> recovery")

                    error.printStackTrace()
                    _recoveryStateFlow.value = CastPlayer.RecoverReason.L3_SECURITY_LEVEL
                    return
                }
            }
        }

        if (error.cause is MergingMediaSource.IllegalMergeException) {
            if (_recoveryStateFlow.value != CastPlayer.RecoverReason.PERIOD_COUNT_MISMATCH) {
                if ((error.cause as MergingMediaSource.IllegalMergeException).reason ==
                    MergingMediaSource.IllegalMergeException.REASON_PERIOD_COUNT_MISMATCH
                ) {
                    _recoveryStateFlow.value = CastPlayer.RecoverReason.PERIOD_COUNT_MISMATCH
                    Log.e(TAG, "Period count mismatch -> recovery")
                    error.printStackTrace()
                    return
                }
            }
        }
        // Not guarded by the current reason, so it runs on every behind-live-window error and
        // seeks to the live edge each time.
        if (error is ExoPlaybackException && error.isBehindLiveWindow()) {
            Log.e(TAG, "isBehindLiveWindow -> recovery")
            _recoveryStateFlow.value = CastPlayer.RecoverReason.BEHIND_LIVE_WINDOW_SILENT
            basicPlayer.seekToLiveEdge()
            return
        }
        if (error is ExoPlaybackException && error.isDashManifestStale()) {
            if (_recoveryStateFlow.value != CastPlayer.RecoverReason.DASH_MANIFEST_STALE) {
                Log.e(TAG, "DashManifestStaleException -> recovery")
                _recoveryStateFlow.value = CastPlayer.RecoverReason.DASH_MANIFEST_STALE
                error.printStackTrace()
                return
            }
        }
        // Checked after a silent live-window recovery or after a license acquisition failure.
        if (_recoveryStateFlow.value == CastPlayer.RecoverReason.BEHIND_LIVE_WINDOW_SILENT ||
            ((error as? ExoPlaybackException)?.errorCode == PlaybackException.ERROR_CODE_DRM_LICENSE_ACQUISITION_FAILED)
        ) {
            if (recoverFromMediaDrmError(error)) return
        }
        val playerError = error.toPlayerError()
        if (playerError != null) {
            handle(playerError, error)
            return
        }

        val isCodecException =
            (error as? ExoPlaybackException)?.type == ExoPlaybackException.TYPE_RENDERER
        // A renderer error right after continuing from a PIN result is retried once, and the flag
        // is cleared so it is not retried again.
        if (isCodecException && isContinueFromPinResult()) {
            if (_recoveryStateFlow.value != CastPlayer.RecoverReason.MEDIA_CODEC_VIDEO_DECODER_EXCEPTION) {
                _recoveryStateFlow.value =
                    CastPlayer.RecoverReason.MEDIA_CODEC_VIDEO_DECODER_EXCEPTION
                setContinueFromPinResult(false)
                Log.e(TAG, "Media codec video decoder exception")
                error.printStackTrace()
                return
            }
        }
        trackError(error)
        playbackStatistics.endSession()
        debugViewAdapter.setError(error.stackTraceToString())
        _playerErrorsStateFlow.value = buildErrorOsd(error)
    }

    /**
     * Returns true and sets BEHIND_LIVE_WINDOW_FOR_TOO_LONG only for a source error whose DRM
     * session failed on an HTTP response code in the DRM callback, and only if that reason is not
     * already set.
     */
    private fun recoverFromMediaDrmError(error: PlaybackException): Boolean {
        (error as? ExoPlaybackException)?.let {
            if (it.type == ExoPlaybackException.TYPE_SOURCE &&
                _recoveryStateFlow.value != CastPlayer.RecoverReason.BEHIND_LIVE_WINDOW_FOR_TOO_LONG
            ) {
                val sourceException = it.sourceException
                if (sourceException is DrmSession.DrmSessionException &&
                    sourceException.cause is MediaDrmCallbackException
                ) {
                    val callbackException = sourceException.cause as MediaDrmCallbackException
                    val cause = callbackException.cause
                    if (cause is HttpDataSource.InvalidResponseCodeException) {
                        Log.e(TAG, "HTTP error: ${cause.responseCode} in MediaDrm handling")
                        _recoveryStateFlow.value =
                            CastPlayer.RecoverReason.BEHIND_LIVE_WINDOW_FOR_TOO_LONG
                        return true
                    }
                }
            }
        }
        return false
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        isPlayingFlow().value = isPlaying
    }

    /**
     * Takes the cue point in seconds as the length of the credits measured from the end. For
     * example, a duration of 3,600,000 ms with a cue point of 120 gives a cue from 3,480,000 to
     * 3,600,000. A cue point of zero or less gives null.
     */
    override fun getCreditsCue(asset: ShortAsset): EventTimelineCue? {
        return assetCuePoints.getCuePoint(asset).takeIf { it > 0 }?.let { creditsStart ->
            val creditsInMillis = TimeUnit.SECONDS.toMillis(creditsStart)
            val duration = basicPlayer.duration
            EventTimelineCue(
                null,
                (duration - creditsInMillis).toInt(),
                duration.toInt(),
                creditsInMillis.toInt(),
                TimelineCueType.CREDITS,
                null,
                SourceOfDuration.TVAPI
            )
        }
    }

    override fun onPlaybackError(translatedLabel: String?, errorOSD: OSDData) {
        statisticsController.onPlaybackError(translatedLabel, errorOSD)
    }

    /**
     * Closes any active statistics session before the new asset starts, so sessions do not
     * overlap.
     */
    override fun onAssetChanged(asset: ShortAsset) {
        if (statisticsController.isSessionActive()) {
            statisticsController.onEnded(getProgress())
            playbackStatistics.endSession()
        }
        statisticsController.onAssetStarted(getNow(), asset)
    }

    /**
     * The zap is tracked for left and right moves. Only LEFT and RIGHT return a channel from the
     * bouquet, and every other direction returns null.
     */
    override suspend fun switchChannel(
        channelId: String,
        direction: Direction
    ): ShortChannel? {
        if (direction.isRightOrLeft()) {
            getAnalyticsEvents().trackChannelZap(direction, "chanzap")
        }

        return when (direction) {
            Direction.LEFT -> msqBouquetController.getPreviousChannel(channelId)
            Direction.RIGHT -> msqBouquetController.getNextChannel(channelId)
            else -> null
        }
    }

    /**
     * Converts a player position back to a content position, the reverse of the toPlayerPosition
     * conversion used when loading.
     */
    override fun getAdjustedPosition(position: Long): Long {
        return playbackStatistics.toContentPosition(position, false)
    }

    companion object {
        /**
         * Substrings looked for in MediaCodec.CryptoException messages by isCryptoKeyMissing.
         */
        private const val EXCEPTION_KEY_NOT_IN_LICENSE = "Crypto key not available"
        private const val EXCEPTION_KEY_NOT_IN_LICENSE_2 = "requested key has not been loaded"
        /**
         * Progress threshold in milliseconds for the backward-seek check that seekTo passes to the
         * stop marker.
         */
        private const val STOP_MARKER_MINIMUM_PROGRESS: Long = 30000
        private const val TAG = "Player controller"
        private const val SECURITY_KEY = "securityLevel"
        private const val SECURITY_LEVEL_L3 = "L3"
    }
}
