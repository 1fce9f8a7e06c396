/*
 * Runs one ExoPlayer for carousel previews, starting it paused, silent and non-repeating, and
 * reports end, error, live start, duration and program-view changes to a single PlayerListener.
 * prepareTrailer loads a stream and play starts it; when no media item is loaded, play only
 * resumes an active countdown timer. The timer stores banked elapsed time plus the instant of the
 * current running stretch, so pauseTimer and startTimerIfNeeded can alternate without losing
 * progress. A separate progress counter and the timer both poll every 50 ms on the main dispatcher
 * and draw into the current ProgramView. Both the timer running out and STATE_ENDED end in
 * notifyEnded.
 */
package app.carousel.player

import android.app.Application
import android.content.Context
import android.os.Handler
import android.util.Log
import android.view.View
import androidx.media3.common.C
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.LoadControl
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.ui.PlayerView
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import util.LifecycleScopes
import app.settings.store.UserPreferences
import app.norvator.tv.norvator.common.ui.tv.ProgramView
import app.norvator.tv.norvator.model.player.AssetMediaUrl
import app.norvator.tv.norvator.model.player.response.MediaUrl
import app.norvator.tv.norvator.model.player.response.refreshDrm
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortChannel
import app.norvator.tv.norvator.model.tvapi.ShortEpg
import app.norvator.tv.norvator.model.tvapi.VodAsset
import app.norvator.tv.norvator.model.tvapi.getNow
import accessibility.PlayerAccessibilityHelper
import app.player.state.PlayerFactory
import playback.AppBandwidthMeter
import playback.PlayerUtils
import playback.TrackController
import app.playback.PlaybackStatistics
import java.util.concurrent.TimeUnit

@UnstableApi
class CarouselPlayer(
    application: Application,
    trackController: TrackController,
    loadControl: LoadControl,
    private val playbackStatistics: PlaybackStatistics,
    private val sharedPrefs: UserPreferences,
    private val bandwidthMeter: AppBandwidthMeter,
    private val accessibilityHelper: PlayerAccessibilityHelper,
) : Player.Listener {

    /**
     * A SupervisorJob keeps one failing job from cancelling the others, and the Main dispatcher
     * lets the progress updaters touch views directly.
     */
    private val scope = CoroutineScope(
        SupervisorJob().plus(Dispatchers.Main),
    )

    private val context = application.applicationContext

    val player: ExoPlayer = ExoPlayer.Builder(context)
        .setTrackSelector(trackController.getTrackSelector())
        .setLoadControl(loadControl)
        .setBandwidthMeter(bandwidthMeter)
        .setMediaSourceFactory(DefaultMediaSourceFactory(context))
        .build()

    /**
     * Read once at construction and turned from seconds into milliseconds, for example 5 becomes
     * 5000; stays null when the preference gives null.
     */
    private val trailerAutoplayDelay: Long? = sharedPrefs.trailerAutoplayDelaySeconds()
        ?.let { TimeUnit.SECONDS.toMillis(it) }

    private val liveTvAutoplayDelay: Long? = sharedPrefs.liveTvAutoplayDelaySeconds()
        ?.let { TimeUnit.SECONDS.toMillis(it) }

    private var currentProgramView: ProgramView? = null

    private var counterJob: Job? = null

    private var timerJob: Job? = null

    /**
     * Timer state: the total, the time banked before the last pause, and the start of the current
     * running stretch, which is null while paused or stopped.
     */
    private var timerDurationMs: Long = 0L
    private var timerElapsedMs: Long = 0L
    private var timerStartedAtMs: Long? = null
    /**
     * Set once the countdown reaches its total, which makes hasActiveTimer false so that play and
     * startTimerIfNeeded do not restart it.
     */
    private var timerFinished = false

    /**
     * Starts muted; applyMute reapplies this after other code has forced the volume to zero.
     */
    private var muteState = true

    private var listener: PlayerListener? = null

    init {
        player.playWhenReady = false
        player.repeatMode = Player.REPEAT_MODE_OFF
        player.volume = 0f
        player.addListener(this)

        setMuted(true)
    }

    val isMuted: Boolean
        get() = muteState

    val isTimerRunning: Boolean
        get() = timerStartedAtMs != null && !timerFinished

    /**
     * Stays true while the timer is paused, unlike isTimerRunning.
     */
    val hasActiveTimer: Boolean
        get() = timerDurationMs > 0L && !timerFinished

    /**
     * Returns false and calls onError when no smartlib URL resolves. Otherwise it sets the source
     * with a position reset and prepares it while keeping it paused, so playback begins only on a
     * later play call. The analytics listener is attached only when one was created.
     */
    suspend fun prepareTrailer(trailerMediaUrl: AssetMediaUrl, handler: Handler): Boolean {
        val analyticsListener = playbackStatistics.createEventListener(
            player,
            trailerMediaUrl
        )

        val mediaUrl = trailerMediaUrl.mediaUrl
        val smartlibUrl = playbackStatistics.resolveSmartLibUrl(
            mediaUrl.url
        )?.url

        if (smartlibUrl == null) {
            listener?.onError()
            return false
        }

        val mediaSource = buildMediaSource(context, mediaUrl, smartlibUrl)
        if (analyticsListener != null) {
            mediaSource.addEventListener(handler, analyticsListener)
        }

        // Forces silence whatever muteState holds; applyMute brings back the chosen volume.
        player.volume = 0f
        player.setMediaSource(mediaSource, true)
        player.playWhenReady = false
        player.prepare()
        return true
    }

    fun pausePlayback() {
        if (player.isPlaying) {
            player.pause()
        }
        pauseTimer()
    }

    /**
     * Banks the running stretch, capped at the total. For example, with a total of 10000, 3000
     * banked and a start 2000 ms ago, the banked time becomes 5000. Returns at once when the timer
     * is not running.
     */
    fun pauseTimer() {
        val start = timerStartedAtMs ?: return
        val diff = getNow() - start
        timerElapsedMs = (timerElapsedMs + diff).coerceAtMost(timerDurationMs)
        timerStartedAtMs = null
        timerJob?.cancel()
        timerJob = null
    }

    fun resetTimer() {
        timerJob?.cancel()
        timerJob = null
        timerDurationMs = 0L
        timerElapsedMs = 0L
        timerStartedAtMs = null
        timerFinished = false
        currentProgramView?.setVisibility(View.GONE)
    }

    /**
     * Without a media item, only a timer-only countdown can resume.
     */
    fun play() {
        if (player.getCurrentMediaItem() != null) {
            player.play()
            startTimerIfNeeded()
        } else if (hasActiveTimer) {
            startTimerIfNeeded()
        }
    }

    fun startTimerIfNeeded() {
        // Without the isTimerRunning check, a second call would overwrite timerStartedAtMs and
        // drop the time run since the first start.
        if (!hasActiveTimer || isTimerRunning) return
        timerStartedAtMs = getNow()
        startCountdown()
    }

    fun setMuted(isMuted: Boolean) {
        muteState = isMuted
        player.volume = if (isMuted) 0f else 1f
    }

    fun applyMute() {
        player.volume = if (muteState) 0f else 1f
    }

    /**
     * Other ShortAsset kinds get null.
     */
    fun getAutoplayDelay(asset: ShortAsset): Long? = when (asset) {
        is VodAsset -> trailerAutoplayDelay
        is ShortEpg, is ShortChannel -> liveTvAutoplayDelay
        else -> null
    }

    /**
     * Returns at once when no program view is set. Progress comes from getProgress, or otherwise
     * from wall time since the call. The view is hidden for an unknown or non-positive duration,
     * but the ticker still runs.
     */
    fun startProgressCounter(durationMs: Long, getProgress: (() -> Int)?) {
        val progressCounter = currentProgramView ?: return
        val setProgress = progressCounter.createProgressUpdater(durationMs.toInt())

        progressCounter.setVisibility(
            if (durationMs == C.TIME_UNSET || durationMs <= 0L) View.GONE else View.VISIBLE,
        )
        counterJob?.cancel()
        setProgress(0)

        val startTimeMs = getNow()
        counterJob = scope.launch {
            // Never stops by itself; only the next call or release cancels it.
            LifecycleScopes.tickerFlow(50, TimeUnit.MILLISECONDS).collect { _ ->
                val progress = getProgress?.invoke() ?: (getNow() - startTimeMs).toInt()
                setProgress(progress)
            }
        }
    }

    /**
     * Clears the old timer first. A non-positive total ends at once through notifyEnded. The
     * starting elapsed time is clamped, so startTimer(8000, 9000) begins at 8000 and finishes on
     * the first tick.
     */
    fun startTimer(durationMs: Long, initialElapsedMs: Long = 0L) {
        resetTimer()

        if (durationMs <= 0L) {
            notifyEnded()
            return
        }

        timerDurationMs = durationMs
        timerElapsedMs = initialElapsedMs.coerceIn(0L, durationMs)
        timerStartedAtMs = getNow()
        timerFinished = false
        startCountdown()
    }

    /**
     * Cancels both polling jobs before stopping and clearing the player, so no tick runs against
     * an emptied player.
     */
    fun release() {
        counterJob?.cancel()
        counterJob = null
        timerJob?.cancel()
        timerJob = null
        player.stop()
        player.clearMediaItems()
        playbackStatistics.stopSession()
    }

    fun setListener(playerListener: PlayerListener) {
        listener = playerListener
    }

    /**
     * Clears the listener only if it is still the given one, so a listener set since stays.
     */
    fun removeListener(playerListener: PlayerListener) {
        if (listener === playerListener) listener = null
    }

    /**
     * Repeating the same view does nothing. A new view first gets the timer redrawn when a timer
     * is active; otherwise it gets the position counter when the player is ready with a known
     * positive duration. The listener hears of every change, including a change to null.
     */
    fun setProgramView(view: ProgramView?) {
        if (currentProgramView === view) return
        currentProgramView = view
        view?.let {
            if (hasActiveTimer) {
                startCountdown()
            } else if (player.getPlaybackState() == Player.STATE_READY && player.getDuration() != C.TIME_UNSET && player.getDuration() > 0L) {
                startProgressCounter(player.getDuration()) { getPlayerPosition() }
            }
        }
        listener?.onProgramChanged()
    }

    fun attachPlayerView(playerView: PlayerView) {
        playerView.player = player
        playerView.useController = false
        playerView.subtitleView?.setVisibility(View.GONE)
    }

    /**
     * Unbinds only when the view still shows this player, so a view already given another player
     * is left alone.
     */
    fun detachPlayerView(playerView: PlayerView) {
        if (playerView.player === player) {
            playerView.player = null
        }
    }

    /**
     * Unlike setProgramView(null), it does not call onProgramChanged.
     */
    fun clearProgramView() {
        currentProgramView?.setVisibility(View.GONE)
        currentProgramView = null
    }

    /**
     * Only STATE_ENDED acts; the other states are just logged.
     */
    override fun onPlaybackStateChanged(playbackState: Int) {
        when (playbackState) {
            Player.STATE_IDLE -> Log.i("CAROUSEL", "Player.STATE_IDLE")
            Player.STATE_BUFFERING -> Log.i("CAROUSEL", "Player.STATE_BUFFERING")
            Player.STATE_READY -> Log.i("CAROUSEL", "Player.STATE_READY")
            Player.STATE_ENDED -> {
                Log.i("CAROUSEL", "Player.STATE_ENDED")
                notifyEnded()
            }
        }
        super.onPlaybackStateChanged(playbackState)
    }

    override fun onPlayerError(error: PlaybackException) {
        Log.e("CAROUSEL", "Player error: " + error.getErrorCodeName(), error)
        listener?.onError()
    }

    fun getCurrentProgramView(): ProgramView? {
        return currentProgramView
    }

    fun getPlaybackStatistics(): PlaybackStatistics {
        return playbackStatistics
    }

    fun isAccessibilityEnabled(): Boolean {
        return accessibilityHelper.isEnabled()
    }

    /**
     * Captures the total and the updater for the current view when it starts, so a new view needs
     * another call, which setProgramView makes. When the timer is paused, the loop breaks on its
     * first pass, but the banked progress has already been drawn once.
     */
    private fun startCountdown() {
        timerJob?.cancel()

        val totalDuration = timerDurationMs
        val setProgress = currentProgramView?.createProgressUpdater(totalDuration.toInt())

        currentProgramView?.setVisibility(View.VISIBLE)
        setProgress?.invoke(timerElapsedMs.toInt())

        // Updates the progress every 50 ms until the timer is paused or runs out.
        timerJob = scope.launch {
            while (true) {
                // Reading timerStartedAtMs on each pass ends the loop as soon as pauseTimer clears
                // it.
                val startedAt = timerStartedAtMs ?: break
                val running = getNow() - startedAt
                // For example, with 4000 banked and 6000 running against a total of 10000, elapsed
                // reaches 10000 and the timer finishes.
                val elapsed = (timerElapsedMs + running).coerceAtMost(totalDuration)

                setProgress?.invoke(elapsed.toInt())

                if (elapsed >= totalDuration) {
                    timerElapsedMs = totalDuration
                    timerStartedAtMs = null
                    timerFinished = true
                    timerJob = null
                    notifyEnded()
                    break
                }

                delay(50L)
            }
        }
    }

    /**
     * A live item only signals onLiveStarted. Anything else reports its duration and starts a
     * counter driven by the player position.
     */
    fun updateProgress() {
        if (player.isCurrentMediaItemLive) {
            listener?.onLiveStarted()
        } else {
            val duration = player.getDuration()
            listener?.onDurationChanged(duration)
            startProgressCounter(duration) { getPlayerPositionForCounter() }
        }
    }

    fun notifyEnded() {
        listener?.onEnded()
    }

    private fun getPlayerPosition(): Int {
        return PlayerUtils.getPosition(player).toInt()
    }

    private fun getPlayerPositionForCounter(): Int {
        return PlayerUtils.getPosition(player).toInt()
    }

    /**
     * Uses the smartlib URL when one is given and otherwise the plain media URL. It keeps only the
     * first element of the pair that PlayerFactory returns.
     */
    suspend fun buildMediaSource(
        context: Context,
        mediaUrl: MediaUrl,
        smartlibUrl: String?,
    ): MediaSource {
        val url = smartlibUrl ?: mediaUrl.url
        val mediaType = PlayerFactory.getMediaType(mediaUrl.mediaType)
        val refreshDrm = mediaUrl.refreshDrm

        return PlayerFactory.createMediaSource(
            context,
            url,
            mediaType,
            refreshDrm,
            bandwidthMeter
        ).first
    }

    /**
     * The callbacks this player sends to the single registered listener; a new setListener call
     * replaces the previous listener.
     */
    interface PlayerListener {
        fun onEnded()

        fun onError()

        fun onLiveStarted()

        fun onDurationChanged(durationMs: Long)

        fun onProgramChanged()
    }
}
