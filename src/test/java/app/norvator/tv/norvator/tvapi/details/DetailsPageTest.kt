/*
 * Runs end-to-end tests of the details page from the app's real start. Each test opens the app,
 * clicks the bar's second tab to reach the library, finds a tile by its title, clicks the tile's
 * nearest clickable ancestor and waits for a DetailsFragment to fill the content. The tests then
 * check that the main button plays a film, that a related tile is reached and opened by remote,
 * that a series' second season lists a playable episode, that Resume and Watch follow the saved
 * progress, and that renting without the deal shows the app's message.
 */
package app.norvator.tv.norvator.tvapi.details

import android.app.Activity
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.media3.common.Player
import androidx.recyclerview.widget.RecyclerView
import adapters.AssetAdapter
import app.download.osd.header
import app.norvator.tv.norvator.ExApplication
import app.download.osd.player.PlayerIntents
import app.norvator.tv.norvator.R
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.player.ui.PlayerActivity
import app.norvator.tv.norvator.tvapi.press
import app.norvator.tv.norvator.tvapi.waitUntil
import app.player.state.PlaybackState
import app.res.ViewIds
import com.google.android.material.button.MaterialButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import player.playerController
import player.runUntil
import testing.AppStart
import testing.controllers

@RunWith(RobolectricTestRunner::class)
class DetailsPageTest {

    @get:Rule
    val app = AppStart()

    /** Opens the library from the app's start and the details page of its film [title], and returns the page's main button once it shows. */
    private fun openFilm(title: String): Pair<Activity, MaterialButton> {
        val (activity, page) = openPage(title)
        waitUntil { mainButton(page).isShown && mainButton(page).text.isNotEmpty() }
        return activity to mainButton(page)
    }

    /** The page's main button, in the header as last bound: the header is bound again once the film loads, maybe in a new view. */
    private fun mainButton(page: DetailsFragment): MaterialButton =
        page.header().findViewById<View>(ViewIds.main_button_layout).findViewById(ViewIds.button)

    /** Opens the library from the app's start and the details page of its asset [title]. */
    private fun openPage(title: String): Pair<FragmentActivity, DetailsFragment> {
        val activity = app.launch() as FragmentActivity
        // Three children in the bar's container mean the tabs are built; the one at index 1 is
        // clicked to open the library.
        waitUntil { activity.findViewById<ViewGroup>(R.id.components_container)?.childCount == 3 }
        activity.findViewById<ViewGroup>(R.id.components_container).getChildAt(1).performClick()
        val tiles = ArrayList<View>()
        waitUntil { activity.window.decorView.findViewsWithText(tiles, title, View.FIND_VIEWS_WITH_TEXT); tiles.isNotEmpty() }
        // The matching text view need not take clicks, so the click goes to its nearest clickable
        // ancestor.
        generateSequence(tiles.first()) { it.parent as? View }.first { it.isClickable }.performClick()
        waitUntil { activity.supportFragmentManager.findFragmentById(android.R.id.content) is DetailsFragment }
        return activity to activity.supportFragmentManager.findFragmentById(android.R.id.content) as DetailsFragment
    }

    /** The player screen was opened over [activity] on the asset [id]. */
    private fun assertPlayerOpenedOn(activity: Activity, id: String) {
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, started?.component?.className)
        // The player intent carries the asset under DetailsFragment.KEY_ASSET, and its id tells
        // which asset will play.
        assertEquals(id, (started.getSerializableExtra(DetailsFragment.KEY_ASSET) as ShortAsset).id)
    }

    /** The remote's OK key, pressed on [view]. */
    private fun pressOk(view: View) {
        // The key events go straight to the view, not through the window's focus handling.
        view.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER))
        view.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER))
    }

    @Test
    fun okOnTheHeadersPlayButtonPlaysTheFilmInThePlayerScreen() {
        val (activity, play) = openFilm("Night Train")

        pressOk(play)

        assertPlayerOpenedOn(activity, "v2")
    }

    @Test
    fun aFilmsPageShowsItsRelatedRowWhoseTileTheRemoteReachesAndOpens() {
        val (activity, play) = openFilm("The Long Road")
        val screens = (activity as FragmentActivity).supportFragmentManager
        // The shown window has the focus, as on a device; the remote goes down from the header's button into the row.
        activity.window.decorView.viewRootImpl.windowFocusChanged(true)
        waitUntil { activity.window.decorView.hasWindowFocus() }
        play.requestFocus()
        val focusedTiles = {
            generateSequence(activity.window.decorView.findFocus()) { it.parent as? View }.firstOrNull { it.id == ViewIds.sectionAssets } as RecyclerView?
        }
        // At most five presses down; each one is skipped once focusedTiles finds the focus inside
        // a list of tiles.
        repeat(5) { if (focusedTiles() == null) press(activity, KeyEvent.KEYCODE_DPAD_DOWN) }
        val tiles = focusedTiles()!!
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT)
        // The id of the tile that holds the focus after the move right, read from the row's
        // adapter at the focused holder's position.
        val opened = (tiles.adapter as AssetAdapter).getAsset(tiles.findContainingViewHolder(tiles.findFocus())!!.absoluteAdapterPosition).id
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER)

        assertNotEquals("v1", opened)
        waitUntil { (screens.findFragmentById(android.R.id.content)?.arguments?.getSerializable(DetailsFragment.KEY_ASSET) as? ShortAsset)?.id == opened }
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    fun aSeriesPageShowsTheSeasonSelectorWhoseSecondSeasonListsItsEpisodeThatPlays() {
        val (activity, _) = openPage("Harbour Days")
        // Keeps only visible text views whose whole text equals the given string, because
        // findViewsWithText also returns views whose text merely contains it.
        val shown = { text: String -> ArrayList<View>().also { activity.window.decorView.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }.filter { it.isShown && (it as TextView).text.toString() == text } }
        // S1 starts selected with Arrival shown. Clicking S2 must replace Arrival with Spring,
        // whose tile opens the player on s1e3.
        waitUntil { shown("S1").singleOrNull()?.isSelected == true && shown("Arrival").isNotEmpty() }

        shown("S2").single().performClick()
        waitUntil { shown("Spring").isNotEmpty() && shown("Arrival").isEmpty() }
        generateSequence(shown("Spring").first()) { it.parent as? View }.first { it.isClickable }.performClick()

        assertPlayerOpenedOn(activity, "s1e3")
    }

    @Test
    fun afterPartOfAFilmItsPageOffersResumeWithItsProgressFromThereAndOnceWatchedToItsEndWatchAgain() {
        val (activity, watch) = openFilm("The Long Road")
        val page = (activity as FragmentActivity).supportFragmentManager.findFragmentById(android.R.id.content) as DetailsFragment
        // The controller that launched the activity, used to stop and restart it around the player
        // screen as a device would.
        val home = controllers.getValue(activity)
        /** OK on the page's main button opens the player over the page, which plays until [leave] and is left with Back. */
        fun watch(play: View, leave: () -> Boolean): Intent {
            pressOk(play)
            val opened = shadowOf(activity).nextStartedActivity
            // Home is stopped before the player screen is built and restarted after that screen is
            // destroyed, so the page can bind again with the new progress.
            home.pause().stop()
            val screen = Robolectric.buildActivity(PlayerActivity::class.java, opened).setup()
            runUntil(leave)
            screen.get().onBackPressedDispatcher.onBackPressed()
            screen.pause().stop().destroy()
            home.restart().start().resume()
            return opened
        }
        val player = playerController()
        // The user pauses the film as it loads, and moves on to 5 s of the 10 s stream, as the seek bar does.
        val pauseAtOnce = object : Player.Listener {
            override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
                // Every start of play is paused at once, so the film stays at the position the
                // test sets instead of running on.
                if (playWhenReady) player.getPlayer().pause()
            }
        }
        player.getPlayer().addListener(pauseAtOnce)
        // Each check that finds less than 5000 ms seeks to 5000 and returns false, so the player
        // is left only once it is started at 5 s or later.
        watch(watch) { player.playerStateFlow.value == PlaybackState.STARTED && (player.getProgress() >= 5_000 || player.seekTo(5_000).let { false }) }
        player.getPlayer().removeListener(pauseAtOnce)
        waitUntil { mainButton(page).text.toString() == "Resume" }
        val progress = page.header().findViewById<View>(ViewIds.progress_indicator).findViewById<ProgressBar>(ViewIds.progress_bar)
        assertTrue(progress.isShown && progress.progress > 0)

        val resumed = watch(mainButton(page)) { player.playerStateFlow.value == PlaybackState.ENDED }
        // Resume must pass the saved position, which is at least the 5 s reached on the first
        // viewing.
        assertTrue(resumed.getLongExtra(PlayerIntents.EXTRA_POSITION, 0) >= 5_000)
        waitUntil { mainButton(page).text.toString() == "Watch" }
        pressOk(mainButton(page))
        // After the film has ended, Watch starts from 0; the default of -1 tells a missing extra
        // apart from a real zero.
        assertEquals(0L, shadowOf(activity).nextStartedActivity.getLongExtra(PlayerIntents.EXTRA_POSITION, -1))
    }

    @Test
    fun rentingAFilmWhoseDealTheAccountLacksEndsUnpaidWithTheAppsMessage() {
        val (activity, rent) = openFilm("Summer Light")
        // The main button of this film offers Rent rather than a play action.
        assertEquals("Rent", rent.text.toString())

        pressOk(rent)

        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        // The expected text is the translation of the not-allowed key, so the check holds for
        // whatever text the translations give.
        val message = ExApplication.appComponent().getTranslationService().translateArgs("sg.ui.vod.renting.not_allowed")
        assertEquals(message, (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(android.R.id.message)?.text.toString())
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
