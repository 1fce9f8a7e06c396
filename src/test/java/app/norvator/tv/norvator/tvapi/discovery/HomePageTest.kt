package app.norvator.tv.norvator.tvapi.discovery

import adapters.AssetAdapter
import android.app.Activity
import android.view.KeyEvent
import android.view.View
import androidx.core.view.children
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.R
import app.norvator.tv.norvator.model.tvapi.PlaceholderAsset
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.tvapi.details.DetailsFragment
import app.norvator.tv.norvator.tvapi.waitUntil
import app.res.ViewIds
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import testing.AppStart

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land")
class HomePageTest {

    @get:Rule
    val app = AppStart()

    @Test
    fun theRowsDrawTheirTilesWhichTheRemoteReachesAndOpens() {
        val activity = app.launch()
        waitUntil { activity.findViewById<RecyclerView?>(R.id.discovery_rows) != null }
        val rows = activity.findViewById<RecyclerView>(R.id.discovery_rows)
        val tilesOf = { row: View -> row.findViewById<RecyclerView>(ViewIds.rowRecycler) }
        val tilesAt = { position: Int -> rows.findViewHolderForAdapterPosition(position)?.itemView?.let(tilesOf) }
        // Films, the first row, lists its films side by side; every row in sight draws its tiles.
        waitUntil {
            val films = tilesAt(0)
            films != null && films.childCount > 1 && (films.adapter as AssetAdapter).getAssets().none { it is PlaceholderAsset } && rows.childCount > 1 &&
                rows.children.map(tilesOf).all { tiles -> tiles.childCount > 0 && tiles.children.all { it.width > 0 && it.height > 0 } }
        }
        val films = tilesAt(0)!!
        val series = tilesAt(1)!!

        // The shown window has the focus, as on a device, so the remote's keys reach the page.
        activity.window.decorView.viewRootImpl.windowFocusChanged(true)
        waitUntil { activity.window.decorView.hasWindowFocus() }
        // The first key takes the focus into the first row, or onto the toolbar, from which the next goes down into it.
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN)
        if (films.focusedPosition() == null) press(activity, KeyEvent.KEYCODE_DPAD_DOWN)
        // Into the first row, then along it to its first tile and on to the second.
        repeat(films.focusedPosition()!!) { press(activity, KeyEvent.KEYCODE_DPAD_LEFT) }
        assertEquals(0, films.focusedPosition())
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT)
        assertEquals(1, films.focusedPosition())
        // Down into the next row, where OK opens the details page of the tile.
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN)
        assertEquals(0, series.focusedPosition())
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER)
        val screens = (activity as FragmentActivity).supportFragmentManager
        waitUntil { screens.findFragmentById(android.R.id.content) is DetailsFragment }
        val details = screens.findFragmentById(android.R.id.content) as DetailsFragment
        assertEquals(
            (series.adapter as AssetAdapter).getAsset(0).id,
            (details.requireArguments().getSerializable(DetailsFragment.KEY_ASSET) as ShortAsset).id
        )
    }

    private fun RecyclerView.focusedPosition(): Int? =
        findFocus()?.let { focused -> findContainingViewHolder(focused)?.absoluteAdapterPosition }

    /** Presses [keyCode] on the remote: the key goes through the window's input stages, which move the focus as on a device. */
    private fun press(activity: Activity, keyCode: Int) {
        val root = activity.window.decorView.viewRootImpl
        root.dispatchInputEvent(KeyEvent(KeyEvent.ACTION_DOWN, keyCode))
        root.dispatchInputEvent(KeyEvent(KeyEvent.ACTION_UP, keyCode))
        waitUntil { true }
    }
}
