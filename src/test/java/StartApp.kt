import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.ViewGroup
import app.di.members.HostScreen
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.R
import app.norvator.tv.norvator.login.splash.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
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

    /** Runs the app's main looper for [millis] of real time, while its other threads work. */
    private fun run(millis: Long) {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
    }

    /** Follows the activities the app opens from [first], until the main screen or none. */
    private fun follow(first: Activity): Activity {
        var activity = first
        repeat(100) {
            if (activity is HostScreen) return activity
            val next = shadowOf(activity).nextStartedActivity
            if (next == null) run(100) else {
                @Suppress("UNCHECKED_CAST")
                val type = Class.forName(next.component!!.className) as Class<Activity>
                activity = Robolectric.buildActivity(type, next).setup().get()
            }
        }
        return activity
    }

    @Test
    fun start() {
        val standIn = TvApiStandIn().start()
        val prefs = ExApplication.appComponent().getUserPreferences()
        prefs.endpoint = standIn.url
        // The user signed in on the account's sign-in page, which hands the app its SSO token.
        prefs.saveSsoToken(standIn.ssoToken, System.currentTimeMillis())
        val activity = follow(Robolectric.buildActivity(SplashActivity::class.java).setup().get())
        run(2000)
        System.getProperty("screen")?.takeIf { it.isNotBlank() }?.let { screen -> open(activity, screen) }
        val root = activity.window.decorView
        val picture = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(picture))
        val file = File("target/start.png")
        file.outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("${activity.javaClass.simpleName} shown, saved as ${file.absolutePath}")
        standIn.stop()
    }

    /** Clicks the toolbar tab or icon of the page [id], in the order the device profile lists them. */
    private fun open(activity: Activity, id: String) {
        val components = TvApiStandIn.loadData().getAsJsonObject("profile").getAsJsonObject("ui").getAsJsonArray("ui")
            .map { it.asJsonObject }
        val component = components.first { it.get("id").asString == id }
        val location = component.get("location").asString
        val index = components.filter { it.get("location").asString == location }.indexOf(component)
        val container = if (location == "TOP") R.id.components_container else R.id.icons_container
        activity.findViewById<ViewGroup>(container).getChildAt(index).performClick()
        run(2000)
    }
}
