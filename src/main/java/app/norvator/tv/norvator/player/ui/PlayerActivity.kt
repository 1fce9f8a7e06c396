/*
 * Plays one asset on the TV player screen. onCreate loads the asset from the intent through
 * PlayerViewModel. Three lifecycle-bound coroutines then react to the view model's stream URL, the
 * controller's recovery requests and its errors. play() is the only path onto CastPlayer: it
 * refuses blocked streams, records the stream as playing and binds the player to the view. playing
 * and reloading are shared by these coroutines and keep one stream from being played twice.
 */
package app.norvator.tv.norvator.player.ui

import ads.AdsManager
import android.media.AudioManager
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.util.UnstableApi
import androidx.media3.ui.PlayerView
import app.base.BaseActivity
import app.core.TranslationService
import app.di.members.SessionState
import app.norvator.tv.norvator.R
import app.download.osd.player.PlayerIntents
import app.norvator.tv.norvator.model.player.AssetMediaUrl
import app.norvator.tv.norvator.model.player.PlayerStartingPoint
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortChannel
import app.norvator.tv.norvator.tvapi.details.DetailsFragment
import app.player.PlayerViewModel
import app.player.state.ChangeEpgForChannelWatcher
import app.player.state.RestartEpgUpdater
import app.property.DebugAdapter
import app.settings.store.UserPreferences
import blackout.BlackoutsManager
import cast.CastDialog
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import mirror.MirrorHandler
import navigation.Direction
import playback.MirrorPlayer
import player.CastPlayer

/**
 * The player screen: loads the stream of the asset it is opened with, plays the stream the player
 * view model holds, starts it again when the player asks for a recovery, and shows the player's
 * errors.
 */
@UnstableApi
class PlayerActivity : BaseActivity(), AdsManager.AdsCallback {

    @JvmField var restartEpgUpdater: RestartEpgUpdater? = null
    @JvmField var castDialog: CastDialog? = null
    @JvmField var mirrorHandler: MirrorHandler? = null
    /**
     * The lateinit fields must be set before onCreate reads them, or reading them throws
     * UninitializedPropertyAccessException.
     */
    lateinit var playerViewModel: PlayerViewModel
    lateinit var playerController: CastPlayer
    lateinit var translator: TranslationService
    @JvmField var audioManager: AudioManager? = null
    @JvmField var blackoutsManager: BlackoutsManager? = null
    @JvmField var logOutEvent: SessionState? = null
    @JvmField var mirrorPlayer: MirrorPlayer? = null
    @JvmField var changeEpgForChannelWatcher: ChangeEpgForChannelWatcher? = null
    @JvmField var debugAdapter: DebugAdapter? = null
    @JvmField var sharedPrefs: UserPreferences? = null

    private lateinit var playerView: PlayerView
    private lateinit var errorView: TextView
    /**
     * The stream last passed to play(). recover() replays it, and the URL collector compares new
     * URLs against it by identity.
     */
    private var playing: AssetMediaUrl? = null
    /**
     * Set by recover() only while it fetches and plays a reloaded stream.
     */
    private var reloading = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.player_activity)
        playerView = findViewById<PlayerView>(R.id.player_view)!!
        errorView = findViewById<TextView>(R.id.player_error)!!
        // On a recreation loadAsset is skipped, so playback then depends on mediaUrl still holding
        // a URL.
        if (savedInstanceState == null) loadAsset()
        // lifecycleScope runs these collectors on the main thread and cancels them when the
        // activity is destroyed, so playing and reloading are never touched from two threads at
        // once.
        lifecycleScope.launch {
            // A stream that recover() reloads plays there, once.
            playerViewModel.mediaUrl.filterNotNull().collect { if (!reloading && it !== playing) play(it, null) }
        }
        lifecycleScope.launch {
            // collect waits for each recover call to finish before it takes the next reason, so
            // recoveries never overlap.
            playerController.recoveryStateFlow.collect { reason -> recover(reason) }
        }
        lifecycleScope.launch {
            // Each error replaces the previous one. An empty messageKey clears and hides the error
            // view instead of translating an empty key.
            playerController.playerErrorsStateFlow.collect { error ->
                errorView.text = if (error.messageKey.isEmpty()) "" else translator.translate(error.messageKey)
                errorView.visibility = if (error.messageKey.isEmpty()) View.GONE else View.VISIBLE
            }
        }
    }

    /**
     * The asset the screen is opened with, by the details page or from the downloads; a stream
     * the server refuses shows as the player's error.
     */
    private fun loadAsset() {
        // The details page's key is tried before the downloads' key. If neither gives a
        // ShortAsset, nothing is loaded and the screen stays empty.
        val asset = (intent.getSerializableExtra(DetailsFragment.KEY_ASSET)
            ?: intent.getSerializableExtra(PlayerIntents.EXTRA_ASSET)) as? ShortAsset ?: return
        // A missing extra or a position of 0 or less becomes null; for example, 0 means no start
        // position.
        val position = intent.getLongExtra(PlayerIntents.EXTRA_POSITION, 0L).takeIf { it > 0L }
        val startingPoint = intent.getSerializableExtra(PlayerIntents.EXTRA_STARTING_POINT) as? PlayerStartingPoint
        // Nothing is played here directly; only the mediaUrl collector and recover() call play().
        load { playerViewModel.load(asset, position, startingPoint) }
    }

    /** Runs [loading] on the screen; a failure, the server's or the network's, shows as the player's error. */
    private fun load(loading: suspend () -> Unit) {
        lifecycleScope.launch {
            // Any exception from loading, whatever its type, ends in the same translated message,
            // and the cause is not shown.
            runCatching { loading() }.onFailure {
                errorView.text = translator.translate(LOAD_FAILED_MESSAGE)
                errorView.visibility = View.VISIBLE
            }
        }
    }

    private suspend fun play(assetMediaUrl: AssetMediaUrl, recoverReason: CastPlayer.RecoverReason?) {
        // A blocked stream is not recorded as playing, so recover() keeps using the previous
        // stream.
        if (playerViewModel.isBlocked(assetMediaUrl)) {
            errorView.text = translator.translate(BLOCKED_MESSAGE)
            errorView.visibility = View.VISIBLE
            return
        }
        // playing is set before the controller starts, so the URL collector skips a re-emission of
        // this same stream.
        playing = assetMediaUrl
        // Errors already held by the controller are cleared before the new stream starts.
        playerController.clearErrors()
        // The activity is passed three times, once as the AdsManager.AdsCallback it implements.
        // recoverReason is null on a first start and set when recover() replays.
        playerController.play(this, assetMediaUrl, this, recoverReason, this, null)
        // The view is bound after play(), to the player the controller returns at that point.
        playerView.player = playerController.getPlayer()
    }

    /**
     * A stale manifest or licence needs a new stream from the server; the other reasons load the
     * same stream again, and a silent live-window recovery needs nothing here.
     */
    private suspend fun recover(reason: CastPlayer.RecoverReason?) {
        // If nothing has been played yet, there is nothing to recover.
        val current = playing ?: return
        when (reason) {
            null, CastPlayer.RecoverReason.NONE, CastPlayer.RecoverReason.BEHIND_LIVE_WINDOW_SILENT -> Unit
            // reloading stays true while the new URL is fetched and played. The finally block
            // resets it even if either step throws; otherwise every later URL emission would be
            // ignored.
            CastPlayer.RecoverReason.DASH_MANIFEST_STALE,
            CastPlayer.RecoverReason.BEHIND_LIVE_WINDOW_FOR_TOO_LONG -> try {
                reloading = true
                play(playerViewModel.reloadMediaUrl(current), reason)
            } finally {
                reloading = false
            }
            else -> play(current, reason)
        }
    }

    /**
     * The remote's keys: left and right (rewind, fast-forward) seek by [SEEK_STEP_MS] under the
     * player's seek rules, play/pause toggles, and channel up and down zap through the bouquet.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Handled keys return true, so the system doesn't act on them as well; every other key
        // goes to the default handling.
        when (keyCode) {
            // The step is negated for rewind, so left seeks 10 000 ms back and right seeks 10 000
            // ms forward.
            KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_MEDIA_REWIND -> playerController.seekRelative(-SEEK_STEP_MS)
            KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD -> playerController.seekRelative(SEEK_STEP_MS)
            KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> playerController.togglePlayPause {}
            KeyEvent.KEYCODE_CHANNEL_UP -> zap(Direction.RIGHT)
            KeyEvent.KEYCODE_CHANNEL_DOWN -> zap(Direction.LEFT)
            else -> return super.onKeyDown(keyCode, event)
        }
        return true
    }

    /** Plays the channel next to the one playing; other assets have no neighbours. */
    private fun zap(direction: Direction) {
        // Only a ShortChannel can zap. For any other asset, or before anything plays, the channel
        // keys are still consumed but do nothing.
        val channel = playing?.asset as? ShortChannel ?: return
        // If switchChannel gives null, nothing is loaded; otherwise the new channel loads with no
        // position and no starting point.
        load { playerController.switchChannel(channel.id, direction)?.let { playerViewModel.load(it, null, null) } }
    }

    override fun onStop() {
        super.onStop()
        // Playback pauses whenever the screen is no longer visible.
        playerController.pausePlayback()
    }

    override fun onDestroy() {
        // The view is detached first, so it no longer shows the player while the controller resets
        // its state.
        playerView.player = null
        playerController.resetPlaybackState()
        // playWhenReady is turned off, so the player does not start again by itself after the
        // screen is gone.
        playerController.setPlayWhenReady(false)
        super.onDestroy()
    }

    companion object {
        /**
         * Both messages are translation keys, which are passed to translator.translate.
         */
        private const val BLOCKED_MESSAGE = "sg.ui.error.player"
        private const val LOAD_FAILED_MESSAGE = "sg.ui.error.something.wrong"
        /**
         * Ten seconds per seek key press, in milliseconds.
         */
        private const val SEEK_STEP_MS = 10_000L
    }
}
