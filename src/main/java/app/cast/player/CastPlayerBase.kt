/*
 * Provides a cast player that meets the CastPlayer contract mostly with no-op or default answers,
 * and leaves the remote-session work to subclasses through abstract members. A playback request
 * enters through playAsset, which sends a play analytics event at once and then, after a fixed
 * delay, publishes a PlayerAssetData on playerAssetData. UI state flows out through shared and
 * state flows: tracks, fast-forward restrictions and ad intervals replay their latest value, while
 * ads and cue-point data start as null. resolveCastAsset turns an asset id into a CastAsset by
 * fetching the asset, its channel and its series through the asset transaction.
 */
package app.cast.player

import app.settings.store.AssetIdUtils
import app.settings.store.UserPreferences

import app.player.preferences.TrackType
import app.player.preferences.preferredTrack

import app.norvator.tv.norvator.model.common.OSDData
import app.norvator.tv.norvator.model.player.AssetMediaUrl
import app.norvator.tv.norvator.model.player.PlayerStartingPoint
import app.norvator.tv.norvator.model.player.StreamInterval
import app.norvator.tv.norvator.model.player.TrackPerMemberData
import app.norvator.tv.norvator.model.thumbnails.ThumbnailDescription
import app.norvator.tv.norvator.model.tvapi.AssetData
import app.norvator.tv.norvator.model.tvapi.CastAsset
import app.norvator.tv.norvator.model.tvapi.EpisodeAsset
import app.norvator.tv.norvator.model.tvapi.PastAsset
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortChannel
import app.norvator.tv.norvator.model.tvapi.ShortTrailer
import app.norvator.tv.norvator.model.tvapi.ShortVod
import app.norvator.tv.norvator.model.tvapi.StreamType
import app.norvator.tv.norvator.model.tvapi.data
import app.norvator.tv.norvator.model.tvapi.now
import app.norvator.tv.norvator.model.tvapi.response.GenericErrorResponse
import app.norvator.tv.norvator.model.tvapi.response.ShortStopMarker

import android.content.Context

import androidx.media3.exoplayer.ExoPlayer

import app.analytics.AnalyticsEvents

import app.dialogs.AnalyticsProvider.AnalyticsHelperProvider

import app.player.state.PlaybackState

import app.cast.CastDevicesRepository

import mirror.MirrorHandler

import app.data.AssetTransaction

import util.LifecycleScopes.timerFlow

import playerdata.PlayerAssetData

import streams.streamTypeOf

import adsdata.AdsCastData
import adsdata.CuePointsData
import adsdata.FastForwardRestrictions

import ads.AdsManager

import amplitude.AmplitudeParams

import navigation.Direction

import tracks.MediaTrack

import player.CastPlayer

import utils.appName

import statistics.ExpertModeStatsController

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

abstract class CastPlayerBase(
    protected val scope: CoroutineScope,
    private val mirrorHandler: MirrorHandler,
    protected val tvApiTransaction: AssetTransaction,
    protected val castDevicesRepository: CastDevicesRepository,
    protected val sharedPrefs: UserPreferences
) : CastPlayer {

    /**
     * This flow has no replay and no buffer, so an emission reaches only collectors that are
     * active at that moment, and one emitted with no collector is dropped.
     */
    protected val mutablePlayerAssetData = MutableSharedFlow<PlayerAssetData>()
    val playerAssetData: Flow<PlayerAssetData> = mutablePlayerAssetData

    /**
     * A replay of 1 lets a late collector still get the latest track list, and
     * emitInitialStateFlows seeds it with an empty list.
     */
    protected val mutableMediaTrackData = MutableSharedFlow<ArrayList<MediaTrack>>(1)
    val mediaTrackData: Flow<ArrayList<MediaTrack>> = mutableMediaTrackData

    /**
     * Replays the latest restrictions to new collectors; emitInitialStateFlows seeds it with null.
     */
    protected val mutableFfRestrictions = MutableSharedFlow<FastForwardRestrictions?>(1)
    val ffRestrictions: Flow<FastForwardRestrictions?> = mutableFfRestrictions

    /**
     * Replays the latest ad interval list, and nothing in this class emits to it.
     */
    protected val mutableAdsStreamIntervals = MutableSharedFlow<List<StreamInterval>?>(1)
    val adsStreamIntervals: Flow<List<StreamInterval>?> = mutableAdsStreamIntervals

    /**
     * State flows hold only the newest value and skip an emission equal to the current one; both
     * this one and the cue-point flow start at null.
     */
    protected val mutableAdsCastDataEvent = MutableStateFlow<AdsCastData?>(null)
    val adsCastDataEvent: Flow<AdsCastData?> = mutableAdsCastDataEvent

    protected val mutableCuePointsDataEvent = MutableStateFlow<CuePointsData?>(null)
    val cuePointsDataEvent: Flow<CuePointsData?> = mutableCuePointsDataEvent

    /**
     * The value is fetched from the provider on every access rather than cached.
     */
    private val analytics: AnalyticsEvents
        get() = AnalyticsHelperProvider.get()


    protected val connectedDeviceName: String?
        get() = castDevicesRepository.connectedDeviceName

    /**
     * Sends the play analytics event for a new request. eventWithContinueWatching is read at call
     * time, so onContinueWatchingChanged must run before playAsset for the event to carry the new
     * flag. The suggestion flag is true only when the starting point is SUGGESTION_PROGRAM_END.
     */
    private fun startAsset(
        asset: ShortAsset,
        amplitudeParams: AmplitudeParams?,
        isFav: Boolean?,
        context: Context,
        assetData: AssetData?,
        startingPoint: PlayerStartingPoint?
    ) {

        // For every asset except a trailer, these fields are set to null on the caller's own
        // params object before the event is built, so the caller sees them cleared afterwards;
        // null params skip this step.
        if (asset !is ShortTrailer) {
            amplitudeParams?.apply {
                channelName = null
                assetTitle = null
                seasonName = null
                episodeName = null
                sourceName = null
            }
        }

        context.appName().also { appName ->
            analytics.apply {
                eventPlay(
                    asset,
                    appName,
                    eventWithContinueWatching,
                    isFav,
                    startingPoint == PlayerStartingPoint.SUGGESTION_PROGRAM_END,
                    amplitudeParams,
                    assetData,
                    true
                )

            }
        }

    }

    private var continueFromPinResult: Boolean = false
    override var expertModeStatsController: ExpertModeStatsController? = null
    private var isAudioDescriptionsEnabled = false
    private var isCaptionsEnabled = false
    override val playerErrorsStateFlow: StateFlow<OSDData> =
        MutableStateFlow(
            OSDData("")
        )

    override fun setContinueFromPinResult(continueFromPinResult: Boolean) {
        this.continueFromPinResult = continueFromPinResult
    }


    override val expertModePlayerStateFlow: StateFlow<PlaybackState?> =
        MutableStateFlow(PlaybackState.IDLE)

    override val recoveryStateFlow: StateFlow<CastPlayer.RecoverReason?> =
        MutableStateFlow(CastPlayer.RecoverReason.NONE)

    val recoveryState: StateFlow<CastPlayer.RecoverReason?>
        get() = recoveryStateFlow

    /**
     * This base class holds no ExoPlayer, so both this method and getExpertModePlayer answer null.
     */
    override fun getPlayer(): ExoPlayer?
        = null

    override fun play(
        context: Context,
        assetMediaUrl: AssetMediaUrl,
        adsCallback: AdsManager.AdsCallback,
        recoverReason: CastPlayer.RecoverReason?,
        amplitudeParamsInterface: AmplitudeParams?,
        assetData: AssetData?
    ) {

    }

    override suspend fun loadStream(
        context: Context,
        assetMediaUrl: AssetMediaUrl,
        recoverReason: CastPlayer.RecoverReason?,
        adsCallback: AdsManager.AdsCallback,
        amplitudeParamsInterface: AmplitudeParams?,
        assetData: AssetData?
    ) {

    }

    override fun setPipEnabled(isPIPEnabled: Boolean) {

    }

    override fun onBuffering() {

    }

    override fun clearErrors() {}
    /**
     * Stores the flag that startAsset passes into the next play event.
     */
    override fun onContinueWatchingChanged(eventWithContinueWatching: Boolean) {
        this.eventWithContinueWatching = eventWithContinueWatching
    }

    override fun onPlayerReady() {

    }

    override fun onPlayerIdle() {

    }

    override fun onFinish() {

    }

    override fun getThumbnailDescription(position: Long): ThumbnailDescription? {
        return null
    }

    override fun setPlayWhenReady(playWhenReady: Boolean) {

    }

    override fun setMaxVideoBitrate(restriction: Int) {

    }

    override fun onReset() {

    }

    override fun getStopMarker(): ShortStopMarker? {
        return null
    }

    override fun onDetach() {

    }

    override fun onDestroy() {

    }


    /**
     * Starts as IDLE, and its mutable type lets any holder of the player set the value.
     */
    override val playerStateFlow: MutableStateFlow<PlaybackState?> = MutableStateFlow(PlaybackState.IDLE)

    override fun isAudioDescriptionsEnabled(): Boolean {
        return isAudioDescriptionsEnabled
    }

    override fun getExpertModePlayer(): ExoPlayer? {
        return null
    }

    override fun selectTrack(track: MediaTrack) {

    }

    override fun getTrackLabels(): List<String> {
        return listOf()
    }

    override fun getDuration(): Long {
        return lastDuration
    }



    override fun isLiveWithoutDvr(): Boolean {
        return false
    }

    override fun setDisallowFastForward(disallowFastForward: Boolean) {
        this.disallowFastForward = disallowFastForward
    }

    override fun bufferedPosition(): Long {
        return 0
    }

    override fun canSeek(): Boolean {
        return true
    }

    override fun isCaptionsEnabled(): Boolean {
        return isCaptionsEnabled
    }

    override fun getProgress(): Long {
        return lastProgress
    }

    override fun getTracks(): List<MediaTrack> {
        return listOf()
    }

    override fun onAssetChanged(asset: ShortAsset) {

    }

    override fun seekToPosition(position: Long) {

    }

    override fun setFfIntervals(ffIntervals: List<StreamInterval>?) {

    }

    /**
     * Without a current asset, or for anything other than a live-TV past programme, the target is
     * getProgress() plus the delta: lastProgress 120,000 with deltaSeek 10,000 gives 130,000. The
     * sum goes to seekToMillis with no bounds applied here.
     */
    override fun seekRelative(deltaSeek: Long) {

        // Live past programmes seek to the time elapsed since their start
        seekToMillis(currentlyPlayingAsset?.let { asset ->
            val pastAsset = asset.asset as? PastAsset
            
            // Worked case: if now minus the programme's startTime is 600,000 and deltaSeek is
            // -30,000, seekToMillis gets 570,000, so both parts must share deltaSeek's time unit.
            if (asset.streamType == StreamType.LIVE_TV && pastAsset != null) (now - pastAsset.startTime) + deltaSeek else getProgress() + deltaSeek
        } ?: (getProgress() + deltaSeek))
    }

    override fun seekTo(newProgress: Int) {
        seekToMillis(newProgress.toLong())
    }

    override suspend fun switchChannel(channelId: String, direction: Direction): ShortChannel? {
        return null
    }

    /**
     * Nothing in this class sets this to true, so isThumbnailAvailable reports false.
     */
    private val thumbnailAvailable: StateFlow<Boolean> = MutableStateFlow(false)

    val playerErrors: StateFlow<OSDData>
        get() = playerErrorsStateFlow

    val expertModeStats: ExpertModeStatsController?
        get() = expertModeStatsController


    override val isThumbnailAvailable: StateFlow<Boolean>
        get() = thumbnailAvailable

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
    ) {

        // The analytics event goes out at once, before the delayed handover, so it is still sent
        // if a later call cancels this one.
        startAsset(asset, amplitudeParamsInterface, isFav, context, assetData, startingPoint)

        // Cancelling the previous job means rapid repeated calls deliver only the latest asset, as
        // long as the earlier timer has not fired yet.
        job?.cancel()
        job = scope.launch {

            // Hand the asset over once the cast delay has passed; stored track preferences win over the given ones
            timerFlow(CAST_DELAY_MILLIS, TimeUnit.MILLISECONDS).collect {
                // With collectors present, emit suspends until they take the value; with none, the
                // data is lost because the flow has no replay.
                mutablePlayerAssetData.emit(
                    PlayerAssetData(
                        asset = asset,
                        stopMarker = stopMarker,
                        isLive = isLive,
                        shouldPause = shouldPause,
                        pausePosition = pausePosition,
                        startingPoint = startingPoint,
                        playlistParam = playlistParam,
                        preferredSubtitles = sharedPrefs.preferredTrack(TrackType.TEXT) ?: preferredSubtitles,
                        preferredAudio = sharedPrefs.preferredTrack(TrackType.AUDIO) ?: preferredAudio
                    )
                )
            }
        }
    }

    /**
     * Seeds the two replaying flows so that collectors start from a null restriction and an empty
     * track list instead of waiting for a first value.
     */
    suspend fun emitInitialStateFlows() {
        mutableFfRestrictions.emit(null)
        mutableMediaTrackData.emit(arrayListOf())
    }



    /**
     * getProgress and getDuration return these directly, and this class never writes them, so they
     * stay 0 unless set from outside.
     */
    var lastProgress: Long = 0L
    var lastDuration: Long = 0L
    /**
     * seekRelative reads this to choose between seeking by elapsed programme time and seeking by
     * progress; null falls back to progress.
     */
    var currentlyPlayingAsset: CastAsset? = null
    /**
     * Holds the pending delayed handover from playAsset so that the next call can cancel it.
     */
    private var job: Job? = null
    open var eventWithContinueWatching: Boolean = false
        protected set


    /**
     * Subclasses provide these remote-session operations; of them, this class itself calls only
     * streamType, isLive, seekToMillis and togglePause.
     */
    abstract fun selectTracks(ids: LongArray)
    abstract val streamId: String
    abstract val streamType: StreamType?
    abstract fun runAfterResume(doAfterOnResumeController: () -> Unit)
    abstract fun loadTracks(setTracks: (ArrayList<MediaTrack>) -> Unit)
    abstract val currentAsset: CastAsset?
    abstract fun loadAsset(
        currentAsset: CastAsset,
        stopMarker: ShortStopMarker?,
        onError: (CastAsset, GenericErrorResponse) -> Unit,
        shouldPause: Boolean,
        pausePosition: Long?,
        preferredSubtitles: TrackPerMemberData?,
        preferredAudio: TrackPerMemberData?,
        doAfterSuccess: () -> Unit
    )
    abstract fun seekToMillis(timeMills: Long)
    abstract fun resumeOrPause()
    abstract fun stopCasting()
    abstract fun releaseCast()
    abstract val remotePosition: Long?
    abstract val mediaId: String
    abstract fun startCast(castAsset: CastAsset)
    abstract val isLive: Boolean

    /**
     * doOnRestart defaults to a no-op; togglePlayPause passes force as false and forwards its
     * callback here.
     */
    abstract fun togglePause(force: Boolean, doOnRestart: () -> Unit = {})


    override fun togglePlayPause(callback: () -> Unit) {
        togglePause(false, callback)
    }

    /**
     * The subclass's current streamType wins, and only when it is null is the type derived from
     * the asset and isLive.
     */
    private fun resolveStreamType(asset: ShortAsset): StreamType =
        streamType ?: asset.streamTypeOf(isLive)

    /**
     * Rebuilds the cast asset around the series: it writes the fetched series title into the vod
     * in place, sets no channel and forces VOD. It returns null when the vod has no seriesId or
     * the series fetch yields null, and resolveCastAsset then keeps its own CastAsset.
     */
    private suspend fun fetchSeriesCastAsset(vod: ShortVod, playlistParam: String?): CastAsset? {
        val seriesId = vod.seriesId ?: return null

        val assetData = fetchAssetById(seriesId) ?: return null
        vod.seriesTitle = assetData.title
        return CastAsset(
            asset = vod,
            channel = null,
            seriesData = assetData,
            streamType = StreamType.VOD,
            playlist = playlistParam
        )

    }

    private var disallowFastForward: Boolean = false

    /**
     * Callers treat a null result as not found and either return null or leave that field empty.
     */
    private suspend fun fetchAssetById(tvapiId: String): ShortAsset? = tvApiTransaction.fetchAsset(tvapiId).data
    /**
     * The stream type comes from the explicit type first, then the subclass's streamType, then the
     * asset itself. The method returns null only when the main asset fetch yields null; a null
     * channel or series fetch just leaves that field null.
     */
    suspend fun resolveCastAsset(
        assetId: String,
        type: StreamType?,
        playlistParam: String?
    ): CastAsset? {
        val asset = fetchAssetById(assetId) ?: return null

        val resolvedStreamType = type ?: resolveStreamType(asset)

        // A channel is its own channel; otherwise the parent id is fetched, and a parent that is
        // not a ShortChannel ends up as a null channel below.
        val channel = (asset as? ShortChannel) ?: AssetIdUtils.getParentId(asset)?.let { fetchAssetById(it) }

        // Only episodes get seriesData here; a VOD with a series is handled after the CastAsset is
        // built.
        val seriesData = (asset as? EpisodeAsset)?.seriesId?.let { id -> fetchAssetById(id) }
        // A channel with a current programme casts that programme and keeps the channel in
        // channel; otherwise the asset itself is cast. When the series rebuild succeeds it
        // replaces this whole CastAsset, so the resolved stream type and channel are dropped in
        // favour of VOD and no channel.
        return CastAsset(
            asset = (asset as? ShortChannel)?.now ?: asset,
            channel = (channel as? ShortChannel),
            seriesData = seriesData,
            streamType = resolvedStreamType,
            playlist = playlistParam
        ).let { castAsset ->
            // VOD assets that belong to a series get the series title resolved.
            (castAsset.asset as? ShortVod)?.takeIf { it.hasSeries }
                ?.let { vod ->
                    fetchSeriesCastAsset(vod, playlistParam)
                } ?: castAsset
        }

    }

    companion object {
        /**
         * The delay of 1.5 seconds between playAsset and the PlayerAssetData emission.
         */
        private const val CAST_DELAY_MILLIS = 1500L
    }

}
