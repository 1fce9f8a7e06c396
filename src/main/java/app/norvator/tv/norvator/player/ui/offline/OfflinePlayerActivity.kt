/*
 * Plays a finished download without the network. onCreate looks the download up by id in the
 * download index and reads its DownloadContent from the request data. It then builds a media
 * source that reads through the download cache and hands it to the controller's player. Each span
 * from onStart to onStop is saved as one DownloadPlaybackSession with its start time, stop time
 * and the position reached.
 */
package app.norvator.tv.norvator.player.ui.offline

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.ui.PlayerView
import app.base.BaseActivity
import app.norvator.tv.norvator.R
import app.norvator.tv.norvator.model.download_to_go.DownloadPlaybackSession
import app.settings.store.UserPreferences
import player.CastPlayer
import tv.norvator.download_to_go.exoplayer.DownloadToGo
import tv.norvator.download_to_go.exoplayer.model.DownloadContent

/**
 * The player screen of downloaded assets; the app component injects it. It plays the download it
 * is opened with from the download cache, without the server, on the app's player, and keeps each
 * viewing as a download playback session.
 */
@UnstableApi
class OfflinePlayerActivity : BaseActivity() {

    /**
     * These must be set before onCreate, which reads the first two; onStop reads playerController
     * and sharedPrefs.
     */
    lateinit var playerController: CastPlayer
    lateinit var downloadToGo: DownloadToGo
    lateinit var sharedPrefs: UserPreferences

    private lateinit var playerView: PlayerView
    /**
     * Null until the download is found; without it onStop saves no session.
     */
    private var content: DownloadContent? = null
    /**
     * The wall-clock time in milliseconds of the latest onStart, used as the session's start.
     */
    private var startedAt = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.player_activity)
        playerView = findViewById<PlayerView>(R.id.player_view)!!
        // If the id extra is missing or unknown to the index, the screen finishes at once, and
        // content stays null, so no session is saved.
        val download = intent.getStringExtra(EXTRA_DOWNLOAD_ID)?.let { downloadToGo.downloadManager.downloadIndex.getDownload(it) }
            ?: return finish()
        // The request's custom data bytes hold the content description, which supplies the assetId
        // of each session.
        content = DownloadContent.fromBytes(download.request.data)
        // No upstream source is set on the factory, so reads come from the cache only and data
        // missing from the cache fails instead of being fetched.
        val source = DefaultMediaSourceFactory(CacheDataSource.Factory().setCache(downloadToGo.cache))
            .createMediaSource(download.request.toMediaItem())
        // getPlayer() must return a player here; if it returns null, this throws
        // NullPointerException.
        val player = playerController.getPlayer()!!
        player.setMediaSource(source)
        // prepare starts loading, and playWhenReady starts playback once enough is buffered.
        player.prepare()
        player.playWhenReady = true
        playerView.player = player
    }

    override fun onStart() {
        super.onStart()
        startedAt = System.currentTimeMillis()
    }

    override fun onStop() {
        super.onStop()
        // Playback is paused first, so the position saved below is where it stopped.
        playerController.pausePlayback()
        val content = content ?: return
        // If there is no player, the position is saved as 0.
        val position = playerController.getPlayer()?.currentPosition ?: 0L
        // Every stop adds a session, so one viewing interrupted once is stored as two sessions.
        sharedPrefs.addDownloadPlaybackSession(DownloadPlaybackSession(content.assetId, startedAt, System.currentTimeMillis(), position))
    }

    override fun onDestroy() {
        playerView.player = null
        playerController.setPlayWhenReady(false)
        super.onDestroy()
    }

    companion object {
        /**
         * Private, so callers supply the download id through intent().
         */
        private const val EXTRA_DOWNLOAD_ID = "offline_download_id"

        /** Opens the screen on the download [downloadId]. */
        fun intent(context: Context, downloadId: String): Intent =
            Intent(context, OfflinePlayerActivity::class.java).putExtra(EXTRA_DOWNLOAD_ID, downloadId)
    }
}
