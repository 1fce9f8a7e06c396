/*
 * Draws the decor view straight into an ARGB bitmap of its own size, capturing the view tree as
 * laid out after the runFor waits. Page ids are matched in the device profile's UI component list,
 * and a component's rank among those with the same location is the child index clicked.
 */
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.ViewGroup
import app.norvator.tv.norvator.R
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import testing.AppStart
import testing.runFor
import tvapi.TvApiStandIn
import java.io.File

/**
 * Starts the app in its host, Robolectric, against the TV API stand-in, and saves what it shows as
 * target/start.png. Not a test: `mvn -q test -Dtest=StartApp`, and `-Dscreen=<page id>` (home,
 * library, tvguide, settings) opens that page of the main screen through its toolbar.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land")
class StartApp {

    @get:Rule
    val app = AppStart()

    @Test
    fun start() {
        // The user signed in on the account's sign-in page, which hands the app its SSO token.
        val activity = app.launch()
        runFor(2000)
        // A missing or blank screen property skips navigation and captures the first screen shown.
        System.getProperty("screen")?.takeIf { it.isNotBlank() }?.let { screen -> open(activity, screen) }
        val root = activity.window.decorView
        // createBitmap throws for a zero width or height, so the window must be laid out by now.
        val picture = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(picture))
        val file = File("target/start.png")
        // PNG is lossless, so the quality 100 has no effect.
        file.outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("${activity.javaClass.simpleName} shown, saved as ${file.absolutePath}")
    }

    /** Clicks the toolbar tab or icon of the page [id], in the order the device profile lists them. */
    private fun open(activity: Activity, id: String) {
        val components = TvApiStandIn.loadData().getAsJsonObject("profile").getAsJsonObject("ui").getAsJsonArray("ui")
            .map { it.asJsonObject }
        // An id missing from the profile makes first throw, ending the run.
        val component = components.first { it.get("id").asString == id }
        val location = component.get("location").asString
        // With components home (TOP), settings (another location) and library (TOP), library is
        // child 1 of components_container, as settings is not counted.
        val index = components.filter { it.get("location").asString == location }.indexOf(component)
        val container = if (location == "TOP") R.id.components_container else R.id.icons_container
        activity.findViewById<ViewGroup>(container).getChildAt(index).performClick()
        runFor(2000)
    }
}
