/*
 * Checks that a page sends its page_open analytics event only once per fragment, across a pause, a
 * resume and an activity recreation. It also checks that the event names the page by its page_id
 * argument, together with its current_page_id argument or, when that is missing, its navigation
 * component's id. Each test first switches analytics on, then adds a NamedPage to an activity's
 * content and reads back only the recorded events that start with the page_open name.
 */
package app.norvator.tv.norvator.tvapi

import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import app.norvator.tv.norvator.R
import app.norvator.tv.norvator.model.tvapi.ComponentLocation
import app.norvator.tv.norvator.model.tvapi.components.DiscoveryComponent
import app.norvator.tv.norvator.model.tvapi.components.NavigationComponent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** A page that names its event, as no page of the tree does yet. */
class NamedPage : BaseTvApiFragment<DiscoveryComponent>() {
    override fun getEventName() = "page_open"
}

@RunWith(RobolectricTestRunner::class)
class BasePageFragmentTest {

    /**
     * Builds a page with the given string arguments and a home navigation component at the TOP
     * location, so that without a current_page_id argument the event carries the component's id,
     * home.
     */
    private fun page(vararg args: Pair<String, String>) = NamedPage().apply {
        arguments = bundleOf(*args)
        currentNavigationComponent = NavigationComponent("home", null, null, ComponentLocation.TOP, null, DiscoveryComponent("home", null))
    }

    @Test
    fun pageEventIsSentOncePerFragmentEvenWhenRecreated() {
        recordAnalytics()
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        // The theme is set before setup, because setup runs onCreate, where the content is built.
        controller.get().setTheme(R.style.AppTheme)
        val activity = controller.setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, page("page_id" to "42")).commitNow()
        controller.pause().resume()
        // Recreation rebuilds the activity and its fragments, yet the filtered events must still
        // hold a single page_open entry, with page_id=42 and home.
        controller.recreate()

        val events = trackedEvents().filter { it.startsWith("page_open ") }
        assertEquals(1, events.size)
        assertTrue("page_id=42, home" in events.single())
    }

    @Test
    fun currentPageIdArgumentNamesThePage() {
        recordAnalytics()
        val activity = hostActivity()
        activity.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, page("page_id" to "7", "current_page_id" to "movies")).commitNow()
        assertTrue("page_id=7, movies" in trackedEvents().single { it.startsWith("page_open ") })
    }
}
