package app.norvator.tv.norvator.tvapi.discovery

import adapters.AssetAdapter
import android.app.Activity
import android.content.pm.PackageManager
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import androidx.core.view.children
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.norvator.tv.norvator.R
import app.norvator.tv.norvator.model.tvapi.PlaceholderAsset
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.tvapi.details.DetailsFragment
import app.norvator.tv.norvator.tvapi.press
import app.norvator.tv.norvator.tvapi.waitUntil
import app.res.ViewIds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import testing.AppStart
import tvapi.TvApiStandIn
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * The landscape screen of 960 by 540 dp sets how many tiles and rows are laid out, which the focus
 * checks rely on.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land")
class HomePageTest {

    /** The data set, which a test may change before the app starts. */
    private val data = TvApiStandIn.loadData()

    /**
     * The rule serves this test's data set, so changes made before launch reach the app.
     */
    @get:Rule
    val app = AppStart(data)

    @Test
    fun theRowsDrawTheirTilesWhichTheRemoteReachesAndOpens() {
        val activity = app.launch()
        waitUntil { activity.findViewById<RecyclerView?>(R.id.discovery_rows) != null }
        val rows = activity.findViewById<RecyclerView>(R.id.discovery_rows)
        val tilesOf = { row: View -> row.findViewById<RecyclerView>(ViewIds.rowRecycler) }
        // Films, the first row, lists its films side by side; every row in sight draws its tiles.
        waitUntil {
            val films = rows.tilesAt(0)
            // Ready means the first row holds several bound tiles, none of them a placeholder, and
            // every row in sight has tiles with a nonzero size.
            films != null && films.childCount > 1 && (films.adapter as AssetAdapter).getAssets().none { it is PlaceholderAsset } && rows.childCount > 1 &&
                rows.children.map(tilesOf).all { tiles -> tiles.childCount > 0 && tiles.children.all { it.width > 0 && it.height > 0 } }
        }
        val films = rows.tilesAt(0)!!
        val series = rows.tilesAt(1)!!

        // Brings the focus into the first row, which may land on any of its tiles.
        focusInto(activity, films)
        // Into the first row, then along it to its first tile and on to the second.
        repeat(films.focusedPosition()!!) { press(activity, KeyEvent.KEYCODE_DPAD_LEFT) }
        assertEquals(0, films.focusedPosition())
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT)
        assertEquals(1, films.focusedPosition())
        // Down into the next row, where OK opens the details page of the tile.
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN)
        // Going down from tile 1 lands on the next row's first tile, not on the tile below.
        assertEquals(0, series.focusedPosition())
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER)
        val screens = (activity as FragmentActivity).supportFragmentManager
        waitUntil { screens.findFragmentById(android.R.id.content) is DetailsFragment }
        val details = screens.findFragmentById(android.R.id.content) as DetailsFragment
        // The details page must show the asset bound at position 0 of the Series row.
        assertEquals(
            (series.adapter as AssetAdapter).getAsset(0).id,
            (details.requireArguments().getSerializable(DetailsFragment.KEY_ASSET) as ShortAsset).id
        )
    }

    @Test
    fun theRemoteGoingDownIntoARowStillLoadingEndsOnItsFirstTileOnceItLoads() {
        // The stand-in holds the Series row's page back, as a slow network would.
        val seriesPage = CountDownLatch(1).also { app.standIn.held["type=vodSeries"] = it }
        val activity = app.launch()
        // The Series row already has children here, namely its placeholders, while its page is
        // held back.
        waitUntil { activity.findViewById<RecyclerView?>(R.id.discovery_rows)?.tilesAt(1)?.childCount ?: 0 > 0 }
        val rows = activity.findViewById<RecyclerView>(R.id.discovery_rows)
        val films = rows.tilesAt(0)!!
        val series = rows.tilesAt(1)!!
        waitUntil { (films.adapter as AssetAdapter).getAssets().none { it is PlaceholderAsset } && films.childCount > 0 }
        focusInto(activity, films)
        // Down onto a placeholder of the Series row; then its page arrives.
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN)
        // Confirms that the focus really sits on a placeholder before the data arrives.
        assertTrue((series.adapter as AssetAdapter).getAsset(series.focusedPosition()!!) is PlaceholderAsset)
        // Releases the held Series page.
        seriesPage.countDown()
        // Waiting for the pending layout as well makes sure the focus has been placed after the
        // real tiles were bound.
        waitUntil { (series.adapter as AssetAdapter).getAssets().none { it is PlaceholderAsset } && !series.isLayoutRequested }
        // Once loaded, the focus ends on the first real tile, whatever placeholder it sat on.
        assertEquals(0, series.focusedPosition())
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    fun aCarouselOfTheFilmsSwipesPageByPageToTheLastAndBackEachPageButtonOpeningItsFilm() {
        // On a tablet, whose carousel cards show a button.
        swipeThroughTheCarouselOpeningEachPagesFilm()
    }

    @Test
    fun onATvTheCarouselSwipesPageByPageToTheLastStaysThereAndBack() {
        // Has to run before launch, because the app checks the feature when it builds its views.
        onATv()
        swipeThroughTheCarouselOpeningEachPagesFilm()
    }

    @Test
    fun onATvTheCarouselCardShowsAboveTheTilesWithItsButtonWhichTheRemoteReachesAndOpens() {
        onATv()
        // Changes the data before launch, so the Series row becomes the carousel.
        val films = carouselOfTheFilms()
        val activity = app.launch()
        // Waits until the pager holds one page per film.
        waitUntil { activity.findViewById<ViewPager2?>(R.id.pager)?.adapter?.itemCount == films.size }
        // ViewPager2 keeps its pages in a RecyclerView, its first child, where the holders can be
        // looked up by position.
        val pages = activity.findViewById<ViewPager2>(R.id.pager).getChildAt(0) as RecyclerView
        val tiles = activity.findViewById<View>(R.id.discoveryRowView).findViewById<RecyclerView>(ViewIds.rowRecycler)
        var button: View? = null
        // Waits until the first card's button is on screen and the tiles below are laid out.
        waitUntil { button = pages.findViewHolderForAdapterPosition(0)?.itemView?.findViewById(R.id.discoverButton); button?.isShown == true && tiles.childCount > 0 }
        // The card's title and button show on the card, above the tiles.
        val top = { view: View -> IntArray(2).also { view.getLocationInWindow(it) }[1] }
        val title = pages.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.title)
        // Window tops must run pager top ≤ title < button, and the button's bottom ≤ the tiles'
        // top.
        assertTrue(top(pages) <= top(title) && top(title) < top(button!!) && top(button!!) + button!!.height <= top(tiles))
        // From the first tile, the remote goes up onto the button, and OK opens the card's film.
        activity.window.decorView.viewRootImpl.windowFocusChanged(true)
        waitUntil { activity.window.decorView.hasWindowFocus() }
        tiles.getChildAt(0).requestFocus()
        press(activity, KeyEvent.KEYCODE_DPAD_UP)
        assertTrue(button!!.isFocused)
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER)
        val screens = (activity as FragmentActivity).supportFragmentManager
        waitUntil { screens.findFragmentById(android.R.id.content) is DetailsFragment }
        // The card at position 0 opens the first film.
        assertEquals(films[0], (screens.findFragmentById(android.R.id.content)!!.requireArguments().getSerializable(DetailsFragment.KEY_ASSET) as ShortAsset).id)
    }

    /** The device is a TV, as the leanback feature tells. */
    private fun onATv() = shadowOf(RuntimeEnvironment.getApplication().packageManager).setSystemFeature(PackageManager.FEATURE_LEANBACK, true)

    /** Makes the home page's Series row a carousel of the films, and returns their ids. */
    private fun carouselOfTheFilms(): List<String> {
        // The data nests the home page's rows under discovery.home.rows.
        val homeRows = data.getAsJsonObject("discovery").getAsJsonObject("home").getAsJsonArray("rows")
        // Row 1 becomes a copy of the films row rendered as a Carousel, so it shows the same
        // assets as row 0.
        homeRows[1] = homeRows[0].deepCopy().apply { asJsonObject.addProperty("renderType", "Carousel") }
        // Films are taken to be vod assets without a seriesId, in data order, which is the order
        // the pager checks.
        return data.getAsJsonArray("assets").map { it.asJsonObject }.filter { it["type"].asString == "vod" && !it.has("seriesId") }.map { it["id"].asString }
    }

    /** Swipes a carousel of the films page by page to the last and back, each page staying and its button opening its film. */
    private fun swipeThroughTheCarouselOpeningEachPagesFilm() {
        val films = carouselOfTheFilms()
        val activity = app.launch()
        waitUntil { activity.findViewById<ViewPager2?>(R.id.pager)?.adapter?.itemCount == films.size }
        val pager = activity.findViewById<ViewPager2>(R.id.pager)
        val pages = pager.getChildAt(0) as RecyclerView
        val screens = (activity as FragmentActivity).supportFragmentManager
        // For three films, the pages visited are 0, 1, 2, 1, 0: forward to the last, then back
        // without repeating it.
        for (page in films.indices + films.indices.reversed().drop(1)) {
            // The first page is already current, so no swipe is made for it.
            if (page != pager.currentItem) swipe(pager, next = page > pager.currentItem)
            assertEquals(page, pager.currentItem)
            var button: View? = null
            waitUntil { button = pages.findViewHolderForAdapterPosition(page)?.itemView?.findViewById(R.id.discoverButton); button?.isShown == true }
            // The page fills the pager, and its button opens its film.
            val shown = pages.findViewHolderForAdapterPosition(page)!!.itemView
            // The page sits at the pager's left edge with the pager's width, so it fills the
            // pager.
            assertEquals(0 to pager.width, shown.left to shown.width)
            button!!.performClick()
            waitUntil { screens.findFragmentById(android.R.id.content) is DetailsFragment }
            val details = screens.findFragmentById(android.R.id.content) as DetailsFragment
            assertEquals(films[page], (details.requireArguments().getSerializable(DetailsFragment.KEY_ASSET) as ShortAsset).id)
            // Closes the details screen before the next swipe, and the wait below checks that it
            // is gone.
            activity.onBackPressedDispatcher.onBackPressed()
            waitUntil { screens.findFragmentById(android.R.id.content) == null }
        }
    }

    /**
     * Null while the row at that position is not bound.
     */
    private fun RecyclerView.tilesAt(position: Int): RecyclerView? =
        findViewHolderForAdapterPosition(position)?.itemView?.findViewById(ViewIds.rowRecycler)

    /**
     * Gives the shown window the focus, as on a device, so the remote's keys reach the page; the first
     * key takes the focus into the first row's [films], or onto the toolbar, from which the next goes down into it.
     */
    private fun focusInto(activity: Activity, films: RecyclerView) {
        // Robolectric does not give the window focus by itself.
        activity.window.decorView.viewRootImpl.windowFocusChanged(true)
        waitUntil { activity.window.decorView.hasWindowFocus() }
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN)
        // A first press that ends on the toolbar leaves no focused tile in the row, so a second
        // press goes down into it.
        if (films.focusedPosition() == null) press(activity, KeyEvent.KEYCODE_DPAD_DOWN)
    }

    /** Swipes [view] a third of its width, towards its [next] page or back, as a finger does, and lets it settle. */
    private fun swipe(view: View, next: Boolean) {
        // Every event of one gesture shares this down time.
        val start = SystemClock.uptimeMillis()
        // A move of a thirtieth of the width, negative for the next page as the finger moves left;
        // ten moves on a 960-pixel pager give 10 × 32 = 320 pixels, a third.
        val step = view.width / 30f * (if (next) -1 else 1)
        val touch = { action: Int, moves: Int ->
            view.dispatchTouchEvent(MotionEvent.obtain(start, SystemClock.uptimeMillis(), action, view.width / 2f + moves * step, view.height / 2f, 0))
        }
        touch(MotionEvent.ACTION_DOWN, 0)
        for (moves in 1..10) {
            // Spaces the moves 16 ms apart in looper time, so the pager sees a drag with a speed.
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS)
            touch(MotionEvent.ACTION_MOVE, moves)
        }
        touch(MotionEvent.ACTION_UP, 10)
        // Lets the settling scroll finish before the current page is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
    }

    /**
     * Null when nothing inside the list has focus or the focused view has no holder.
     */
    private fun RecyclerView.focusedPosition(): Int? =
        findFocus()?.let { focused -> findContainingViewHolder(focused)?.absoluteAdapterPosition }
}
