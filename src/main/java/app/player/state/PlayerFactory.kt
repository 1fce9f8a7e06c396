/*
 * Builds ExoPlayers from a PlayerCreator's parts and, for each stream, a media source with an
 * optional Widevine session manager. getMediaType maps the server's type name to a content type or
 * to a marker value. createMediaSource resolves the marker from the URL, picks a DASH or
 * progressive factory and wires in the manager. The manager's ExoMediaDrm comes from
 * createMediaDrm, and its requests go through LicenceCallback.
 */
package app.player.state

import android.content.Context
import android.net.Uri
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.common.util.UnstableApi
import androidx.media3.common.util.Util
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.dash.DashMediaSource
import androidx.media3.exoplayer.drm.DefaultDrmSessionManager
import androidx.media3.exoplayer.drm.DrmSessionManager
import androidx.media3.exoplayer.drm.ExoMediaDrm
import androidx.media3.exoplayer.drm.FrameworkMediaDrm
import androidx.media3.exoplayer.drm.HttpMediaDrmCallback
import androidx.media3.exoplayer.drm.MediaDrmCallback
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import androidx.media3.exoplayer.upstream.BandwidthMeter
import app.norvator.tv.norvator.model.player.TvApiSubtitles
import app.norvator.tv.norvator.model.player.requests.RefreshDRMRequest
import drm.RefreshDrmUseCase
import java.util.UUID
import kotlinx.coroutines.runBlocking
import player.CastPlayer
import player.PlayerCreator
import tracks.TrackSelectionController

/**
 * Builds the app's ExoPlayers and the media sources they play.
 */
@UnstableApi
object PlayerFactory {

    /**
     * The same property key as DrmInfoProvider's private constant; the two are kept separately, so
     * a change must be made in both.
     */
    private const val SECURITY_LEVEL_KEY = "securityLevel"

    /**
     * Every part comes from the creator except the track selector, which belongs to the
     * controller, so that controller steers track choice for this player. The player is returned
     * with no media set.
     */
    fun createPlayer(creator: PlayerCreator, trackSelectionController: TrackSelectionController): ExoPlayer =
        ExoPlayer.Builder(creator.context, creator.renderersFactory)
            .setLoadControl(creator.loadControl)
            .setBandwidthMeter(creator.bandwidthMeter)
            .setTrackSelector(trackSelectionController.getTrackSelector())
            .build()

    /**
     * The server's media type as a C.CONTENT_TYPE_* value: DASH, HLS or anything else
     * (progressive). An unknown type is guessed from the URL when the source is built.
     */
    fun getMediaType(mediaType: String?): Int = when (mediaType?.lowercase()) {
        "dash", "mpd", MimeTypes.APPLICATION_MPD -> C.CONTENT_TYPE_DASH
        "hls", "m3u8", MimeTypes.APPLICATION_M3U8 -> C.CONTENT_TYPE_HLS
        "mp4", "progressive", MimeTypes.VIDEO_MP4 -> C.CONTENT_TYPE_OTHER
        else -> C.CONTENT_TYPE_OTHER.inv()
    }

    /**
     * The source of one stream, with the DRM session manager it plays through. DRM is used only
     * when the stream asks for a licence refresh and a use case can fetch the licence URL; a
     * clear stream gets no manager.
     */
    fun createMediaSource(
        context: Context,
        url: String,
        mediaType: Int,
        refreshDrm: RefreshDRMRequest?,
        bandwidthMeter: BandwidthMeter,
        refreshDrmUseCase: RefreshDrmUseCase? = null,
        subtitles: List<TvApiSubtitles>? = null,
        recoverReason: CastPlayer.RecoverReason? = null,
        onKeyStatusChangeListener: ExoMediaDrm.OnKeyStatusChangeListener? = null
    ): Pair<MediaSource, DrmSessionManager?> {
        val uri = Uri.parse(url)
        // This one HTTP factory serves both media loads and, through LicenceCallback, licence
        // requests. Cross-protocol redirects are allowed, so a redirect between http and https is
        // followed.
        val httpFactory = DefaultHttpDataSource.Factory()
            .setTransferListener(bandwidthMeter.transferListener)
            .setAllowCrossProtocolRedirects(true)
        val dataSourceFactory = DefaultDataSource.Factory(context, httpFactory)
            .setTransferListener(bandwidthMeter.transferListener)
        val drmSessionManager = if (refreshDrm != null && refreshDrmUseCase != null) {
            val callback = LicenceCallback(refreshDrm, refreshDrmUseCase, httpFactory)
            // The provider lambda runs for each ExoMediaDrm the manager creates, so every instance
            // gets the recover reason and key-status listener of this call.
            DefaultDrmSessionManager.Builder()
                .setUuidAndExoMediaDrmProvider(C.WIDEVINE_UUID) { uuid ->
                    createMediaDrm(uuid, recoverReason, onKeyStatusChangeListener)
                }
                .build(callback)
        } else {
            null
        }
        // Worked example: getMediaType("MPD") lowercases to "mpd" and gives DASH, which is used
        // directly. getMediaType(null) gives the marker, and a URL ending in .mpd is then inferred
        // as DASH.
        val type = if (mediaType == C.CONTENT_TYPE_OTHER.inv()) Util.inferContentType(uri) else mediaType
        // A null subtitle list adds none. A subtitle with no MIME type is sideloaded as WebVTT,
        // and its language is passed on without normalising.
        val mediaItem = MediaItem.Builder()
            .setUri(uri)
            .setSubtitleConfigurations(subtitles.orEmpty().map { subtitle ->
                MediaItem.SubtitleConfiguration.Builder(Uri.parse(subtitle.url))
                    .setMimeType(subtitle.mimeType ?: MimeTypes.TEXT_VTT)
                    .setLanguage(subtitle.language)
                    .build()
            })
            .build()
        // The HLS module of media3 is not served to this build, so an HLS stream goes to the
        // progressive source and ends in a playback error.
        val factory: MediaSource.Factory = when (type) {
            C.CONTENT_TYPE_DASH -> DashMediaSource.Factory(dataSourceFactory)
            else -> ProgressiveMediaSource.Factory(dataSourceFactory)
        }
        // Set only when DRM is used; the provider hands back this same manager for every item the
        // factory builds.
        drmSessionManager?.let { manager -> factory.setDrmSessionManagerProvider { manager } }
        // The manager is returned too, null for a clear stream, so the caller holds the instance
        // the source plays through.
        return Pair(factory.createMediaSource(mediaItem), drmSessionManager)
    }

    /**
     * After an L3 security-level error the stream is played again at level L3.
     */
    private fun createMediaDrm(
        uuid: UUID,
        recoverReason: CastPlayer.RecoverReason?,
        onKeyStatusChangeListener: ExoMediaDrm.OnKeyStatusChangeListener?
    ): ExoMediaDrm {
        val mediaDrm = FrameworkMediaDrm.newInstance(uuid)
        if (recoverReason == CastPlayer.RecoverReason.L3_SECURITY_LEVEL) {
            // Set as soon as the instance exists, before the session manager opens any session on
            // it.
            mediaDrm.setPropertyString(SECURITY_LEVEL_KEY, DrmInfoProvider.SECURITY_LEVEL_L3)
        }
        onKeyStatusChangeListener?.let { mediaDrm.setOnKeyStatusChangeListener(it) }
        return mediaDrm
    }

    /**
     * Fetches the licence URL from the server on the first key request, then asks that licence
     * server for the keys.
     */
    private class LicenceCallback(
        private val refreshDrm: RefreshDRMRequest,
        private val refreshDrmUseCase: RefreshDrmUseCase,
        private val httpFactory: DefaultHttpDataSource.Factory
    ) : MediaDrmCallback {
        /**
         * Null until the first request; once built, it serves every later provisioning and key
         * request of this callback.
         */
        private var licenceCallback: HttpMediaDrmCallback? = null

        /**
         * runBlocking holds the calling thread until the use case returns the licence URL. If the
         * use case throws, nothing is cached and the next request asks again.
         */
        private fun licenceCallback(): HttpMediaDrmCallback = licenceCallback
            ?: HttpMediaDrmCallback(runBlocking { refreshDrmUseCase(refreshDrm) }.licenseUrl, httpFactory)
                .also { licenceCallback = it }

        override fun executeProvisionRequest(uuid: UUID, request: ExoMediaDrm.ProvisionRequest): ByteArray =
            licenceCallback().executeProvisionRequest(uuid, request)

        override fun executeKeyRequest(uuid: UUID, request: ExoMediaDrm.KeyRequest): ByteArray =
            licenceCallback().executeKeyRequest(uuid, request)
    }
}
