/*
 * Runs PlayerActivity under Robolectric with a logged-in user, the TvApiServer rule answering the
 * play call, and a temporary folder holding a generated silent stream. It follows a VOD from the
 * details play action to playback. It checks that a start position carried by the intent reaches
 * the media state. It also covers both error paths: the API refusing the play call, and a media
 * URL the server then cannot serve.
 */
package app.norvator.tv.norvator.player.ui

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.download.osd.player.PlayerIntents
import app.download.osd.player.createPlayerIntent
import app.download.osd.player.withProgress
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.R
import app.norvator.tv.norvator.model.player.PlayerStartingPoint
import app.norvator.tv.norvator.model.tvapi.ShortVod
import app.norvator.tv.norvator.tvapi.AssetActions
import app.player.state.PlaybackState
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import player.mediaUrlJson
import player.playerController
import player.runUntil
import player.silentStream
import testing.TvApiServer
import testing.loggedIn

@RunWith(RobolectricTestRunner::class)
class PlayerActivityTest {

    @get:Rule
    val tvApi = TvApiServer()

    @get:Rule
    val folder = TemporaryFolder()

    private val film = ShortVod("vod-1", "Film")

    @Before
    fun setUp() = loggedIn()

    private fun start(intent: Intent): PlayerActivity = Robolectric.buildActivity(PlayerActivity::class.java, intent).setup().get()

    /** Under Robolectric the audio runs ahead of the clock: a playing stream soon reaches its end. */
    private fun played() = playerController().playerStateFlow.value in setOf(PlaybackState.STARTED, PlaybackState.ENDED)

    private fun PlayerActivity.errorShown() = findViewById<TextView>(R.id.player_error).visibility == View.VISIBLE

    private fun playerIntent() =
        Intent(RuntimeEnvironment.getApplication(), PlayerActivity::class.java).putExtra(PlayerIntents.EXTRA_ASSET, film)

    @Test
    fun detailsPlayActionOpensThePlayerThatPlaysTheAssetsStream() {
        tvApi.answer("POST", "assets/vod-1/play", mediaUrlJson(silentStream(folder.root, 24)))
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // Idling the main looper lets the action run to the point of starting an activity before
        // the started intent is read.
        AssetActions.openAsset(host, host, film, null, null, true)
        shadowOf(host.mainLooper).idle()
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, intent.component?.className)

        val screen = start(intent)
        runUntil { played() }
        // The played asset is the one from the intent, and the layout's player view shows the
        // controller's player.
        assertEquals(film.id, playerController().getCurrentAssetParams()?.id)
        assertEquals(screen.playerController.getPlayer(), screen.findViewById<androidx.media3.ui.PlayerView>(R.id.player_view).player)
    }

    @Test
    fun downloadsWatchPlaysFromWhereTheAssetWasLeft() {
        tvApi.answer("POST", "assets/vod-1/play", mediaUrlJson(silentStream(folder.root, 24)))
        val app = RuntimeEnvironment.getApplication()
        // The progress of 7000 out of 24000 given to the intent arrives as the stream's initial
        // position.
        start(app.createPlayerIntent(film.withProgress(7000, 24000), null, PlayerStartingPoint.USER))

        runUntil { played() }
        assertEquals(7000L, ExApplication.appComponent().mediaUrlStateFlow.value?.initialPosition)
    }

    @Test
    fun aStreamTheServerRefusesShowsTheLoadError() {
        // No answer is registered for the play call, so the API refuses it: the error view shows
        // and the player never leaves IDLE.
        val screen = start(playerIntent())
        runUntil { screen.errorShown() }
        assertEquals(PlaybackState.IDLE, playerController().playerStateFlow.value)
    }

    @Test
    fun aStreamTheCdnRefusesShowsTheStreamProblem() {
        // The play call succeeds but points at a media path on the same server that has no answer,
        // so the failure comes from loading the stream.
        tvApi.answer("POST", "assets/vod-1/play", mediaUrlJson(tvApi.url + "media/film.mp4"))
        val screen = start(playerIntent())

        runUntil { screen.errorShown() }
        val error = playerController().playerErrorsStateFlow.value
        // That load failure maps to the stream problem key with error code 804.
        assertEquals("sg.ui.error.player.stream_problem", error.messageKey)
        assertEquals("804", error.errorCode)
    }
}
