/*
 * Exercises TopComponentToolbar, the bar at the top of screens. Inside the host screen it builds
 * tabs from the profile's TOP pages and icons from its TOP_RIGHT pages, and clicking them opens
 * the matching screens. Standalone in a host activity it is checked for titles, filter labels, the
 * back icon, the additional action, edit mode, the kids logo and retranslation. Labels are
 * translation keys, resolved through the map set before each test, so the assertions compare shown
 * text such as Home or Settings.
 */
package app.norvator.tv.norvator.tvapi

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import app.di.members.HostScreen
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.R
import app.norvator.tv.norvator.model.tvapi.ComponentLocation
import app.norvator.tv.norvator.model.tvapi.ComponentType
import app.norvator.tv.norvator.model.tvapi.components.FilterComponent
import app.norvator.tv.norvator.model.tvapi.components.MainComponent
import app.norvator.tv.norvator.model.tvapi.components.NavigationComponent
import app.settings.ui.TvApiSettingsFragment
import library.LibraryFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.TvApiServer
import testing.loggedIn
import tv.norvator.norvator_components.FontImageView
import java.lang.ref.WeakReference

@RunWith(RobolectricTestRunner::class)
class TopComponentToolbarTest {

    @get:Rule
    val tvApi = TvApiServer()

    /**
     * A getter, so every use asks the app component again rather than holding one preferences
     * object.
     */
    private val prefs get() = ExApplication.appComponent().getUserPreferences()

    /**
     * Runs before each test so that translation keys used as labels show as readable text; the
     * last test replaces one of them later.
     */
    @Before
    fun translations() {
        prefs.setTranslations(
            mapOf(
                "sg.nav.home" to "Home", "sg.nav.library" to "Library", "sg.ui.action.back" to "Back",
                "sg.ui.action.close" to "Close", "sg.filter.all" to "All", "sg.ui.action.edit" to "Edit",
                "sg.ui.settings" to "Settings"
            )
        )
    }

    /**
     * Each toolbar gets its own host activity and is that activity's whole content, so it is laid
     * out and measured.
     */
    private fun toolbar(): TopComponentToolbar {
        val activity = hostActivity()
        return TopComponentToolbar(activity).also { activity.setContentView(it) }
    }

    /**
     * The title is the upper-cased id, so tvguide shows as TVGUIDE; the main component reuses the
     * id with the given type.
     */
    private fun nav(id: String, location: ComponentLocation, label: String? = null, type: ComponentType = ComponentType.DISCOVERY) =
        NavigationComponent(id, label, id.uppercase(), location, "e900", MainComponent(id, type))

    /**
     * The texts of the title, tabs and filters, in container order; every child there is expected
     * to be a TextView.
     */
    private fun TopComponentToolbar.texts() =
        findViewById<LinearLayout>(R.id.components_container).children.map { (it as TextView).text.toString() }.toList()

    @Test
    fun mainScreenShowsTheProfilePagesAsTabsAndIconsThatOpenThem() {
        loggedIn()
        recordAnalytics()
        prefs.areMembersEnabled = true
        // The profile's two TOP pages should become tabs and its two TOP_RIGHT pages should become
        // icons.
        tvApi.answer(
            "GET", "profile", """{"ui":{"ui":[
            {"id":"home","label":"sg.nav.home","location":"TOP","mainComponent":{"id":"home","type":"DISCOVERY"}},
            {"id":"library","label":"sg.nav.library","location":"TOP","mainComponent":{"id":"library","type":"LIBRARY"}},
            {"id":"settings","location":"TOP_RIGHT","icon":"e9a0","mainComponent":{"id":"settings","type":"SETTINGS"}},
            {"id":"more","location":"TOP_RIGHT","icon":"e9b0","mainComponent":{"id":"more","type":"SETTINGS"}}]}}"""
        )
        lateinit var host: HostScreen
        // Building the host screen runs inside uncaughtDuring, so exceptions left uncaught on the
        // main thread are collected and must come back empty.
        val crashes = uncaughtDuring {
            host = Robolectric.buildActivity(HostScreen::class.java).setup().get()
            waitUntil { host.findViewById<TopComponentToolbar>(R.id.topComponentToolbar).texts() == listOf("Home", "Library") }
            val more = host.findViewById<LinearLayout>(R.id.icons_container).getChildAt(1).findViewById<ImageView>(R.id.icon)
            waitUntil { more.isSelected && more.drawable != null }
        }
        assertEquals(emptyList<Throwable>(), crashes)
        val toolbar = host.findViewById<TopComponentToolbar>(R.id.topComponentToolbar)
        val icons = host.findViewById<LinearLayout>(R.id.icons_container)
        assertEquals(2, icons.childCount)
        assertEquals(View.VISIBLE, host.findViewById<View>(R.id.components_icon).visibility)

        // The second tab opens the library in the host content, and the first icon then opens
        // settings; that icon click must also send a navigation event with nav_id=settings.
        toolbar.findViewById<LinearLayout>(R.id.components_container).getChildAt(1).performClick()
        waitUntil { host.supportFragmentManager.findFragmentById(R.id.host_content) is LibraryFragment }
        icons.getChildAt(0).performClick()
        waitUntil { host.supportFragmentManager.findFragmentById(R.id.host_content) is TvApiSettingsFragment }
        assertTrue(trackedEvents().any { it.startsWith("navigation ") && "nav_id=settings" in it })
    }

    @Test
    fun pageWithoutTopTabsGetsItsOwnTitleExceptHome() {
        val guide = toolbar()
        val unsupported = nav("inbox", ComponentLocation.BOTTOM)
        // The BOTTOM component is passed among the icons, but only the TOP_RIGHT search entry gets
        // an icon, so the icon container ends up with one child.
        guide.setTopComponents(nav("tvguide", ComponentLocation.TOP), listOf(nav("search", ComponentLocation.TOP_RIGHT), unsupported), WeakReference { _, _ -> }, false)
        waitUntil { guide.texts() == listOf("TVGUIDE") }
        assertEquals(1, guide.findViewById<LinearLayout>(R.id.icons_container).childCount)
        // On a page without top tabs, the additional action gets the guide's bottom padding and no
        // top padding.
        val action = guide.findViewById<View>(R.id.additional_action)
        assertEquals(0, action.paddingTop)
        assertEquals(guide.resources.getDimensionPixelSize(R.dimen.toolbar_guide_padding_bottom), action.paddingBottom)

        val home = toolbar()
        // A home page adds no title, so the container stays empty.
        home.setTopComponents(nav("home", ComponentLocation.MIDDLE), emptyList(), WeakReference { _, _ -> }, false)
        assertEquals(emptyList<String>(), home.texts())
    }

    @Test
    fun filtersAddDropdownLabelsAndASecondFilterHidesTheFirstChild() {
        val toolbar = toolbar()
        // The title is a translation key too and becomes the container's first text.
        toolbar.title = "sg.ui.settings"
        var clicked: FilterComponent? = null
        val all = FilterComponent("sg.filter.all", "all")
        toolbar.setFilter(all) { clicked = it }
        waitUntil { toolbar.texts() == listOf("Settings", "All") }
        val container = toolbar.findViewById<LinearLayout>(R.id.components_container)
        val filter = container.getChildAt(1) as TextView
        // Index 2 of compoundDrawables is the right-side drawable, which each filter label is
        // expected to carry.
        assertNotNull(filter.compoundDrawables[2])
        filter.performClick()
        assertEquals(all, clicked)

        // A second filter is appended after the first. A later call replaces it rather than adding
        // a third, and while two filters show, the title child is GONE.
        toolbar.setSecondFilter(null, FilterComponent(null, "Today")) {}
        waitUntil { toolbar.texts() == listOf("Settings", "All", "Today") }
        assertTrue(toolbar.hasManyChildren())
        assertEquals(View.GONE, container.getChildAt(0).visibility)
        toolbar.setSecondFilter(null, FilterComponent(null, "Tomorrow")) {}
        waitUntil { toolbar.texts() == listOf("Settings", "All", "Tomorrow") }

        // Clearing takes effect at once, with no wait: the second filter is gone and the title
        // shows again.
        toolbar.clearSecondFilter()
        assertEquals(listOf("Settings", "All"), toolbar.texts())
        assertFalse(toolbar.hasManyChildren())
        assertEquals(View.VISIBLE, container.getChildAt(0).visibility)
    }

    @Test
    fun backIconShowsTheBackOrCloseGlyphAndKeepsTheTitleCentred() {
        val toolbar = toolbar()
        var backs = 0
        toolbar.setBackIcon { backs++ }
        val back = toolbar.findViewById<FontImageView>(R.id.back_icon)
        assertEquals(View.VISIBLE, back.visibility)
        assertEquals("e9c1", back.iconCode)
        assertEquals("Back", back.contentDescription)
        back.performClick()
        assertEquals(1, backs)
        waitUntil { back.width > 0 }
        val margins = toolbar.findViewById<View>(R.id.components_container).layoutParams as ViewGroup.MarginLayoutParams
        // The container's start and end margins both equal the back icon's width, which keeps the
        // title centred between the icon and the far edge.
        waitUntil { margins.marginStart == back.width && margins.marginEnd == back.width }

        // Passing an icon code switches the description to Close. setActionBack then replaces the
        // click action, so the next click adds 10 and backs goes from 1 to 11.
        toolbar.setBackIcon("e9c8")
        assertEquals("e9c8", back.iconCode)
        assertEquals("Close", back.contentDescription)
        toolbar.setActionBack { backs += 10 }
        back.performClick()
        assertEquals(11, backs)
        toolbar.clearBackAction()
        assertFalse(back.hasOnClickListeners())
        toolbar.hideBackIcon()
        assertEquals(View.GONE, back.visibility)
    }

    @Test
    fun additionalActionAndEditModeReachTheirCallbacks() {
        val toolbar = toolbar()
        val calls = mutableListOf<String>()
        val editMode = object : TopComponentToolbar.EditModeCallback {
            override fun onSwitchMode(withEvent: Boolean) { calls += "switch $withEvent" }
            override fun onDeselectAll() { calls += "deselect" }
            override fun onCheckAll() { calls += "check" }
        }
        // The edit key is translated for the action's text; a click on the action reaches only the
        // lambda, recorded as action.
        toolbar.setAdditionalAction("sg.ui.action.edit", null, editMode) { calls += "action" }
        val action = toolbar.findViewById<TextView>(R.id.additional_action)
        assertEquals(View.VISIBLE, action.visibility)
        assertEquals("Edit", action.text.toString())
        action.performClick()
        toolbar.disableAdditionalAction()
        assertFalse(action.isClickable)
        // A disabled action stays visible but cannot be clicked and shows at half opacity.
        assertEquals(0.5f, action.alpha)
        toolbar.enableAdditionalAction()
        assertTrue(action.isClickable)
        toolbar.hideAdditionalAction()
        assertEquals(View.GONE, action.visibility)

        toolbar.showEditMode()
        assertEquals(View.VISIBLE, toolbar.findViewById<View>(R.id.toolbar_edit).visibility)
        assertEquals(View.GONE, toolbar.findViewById<View>(R.id.toolbar_normal).visibility)
        // Close calls onSwitchMode(true), check-all calls onCheckAll and delete calls
        // onDeselectAll, which gives the call order asserted at the end.
        toolbar.findViewById<View>(R.id.toolbar_edit_close).performClick()
        toolbar.toolbarCheckAllButton!!.performClick()
        toolbar.toolbarDeleteButton!!.performClick()
        toolbar.showNormalMode()
        assertEquals(View.VISIBLE, toolbar.findViewById<View>(R.id.toolbar_normal).visibility)
        assertEquals(listOf("action", "switch true", "check", "deselect"), calls)
    }

    @Test
    fun logoShowsTheKidsIconForAKidsMember() {
        loggedIn()
        // The server offers one kids member with id 7; until that member is selected, the logo
        // keeps the default drawable.
        tvApi.answer("GET", "members", """[{"id":"7","name":"Kim","icon":{"url":""},"kids":true}]""")
        val toolbar = toolbar()
        val logo = toolbar.findViewById<FontImageView>(R.id.components_icon)
        toolbar.updateKidsIcon()
        waitUntil { logo.drawable != null }
        assertEquals(R.drawable.components_icon_default, shadowOf(logo.drawable).createdFromResId)

        // Selecting that member's id and updating again switches the logo to the kids drawable.
        prefs.selectedId = "7"
        toolbar.updateKidsIcon()
        waitUntil { shadowOf(logo.drawable).createdFromResId == R.drawable.components_icon_kids }
        toolbar.setComponentsIconClickListener {}
        assertTrue(logo.hasOnClickListeners())
        toolbar.clearComponentsIconAction()
        assertFalse(logo.hasOnClickListeners())
    }

    @Test
    fun titleReplacesTheBarContentAndFollowsNewTranslations() {
        val toolbar = toolbar()
        toolbar.setFilter(FilterComponent("sg.filter.all", "all")) {}
        // A title set after a filter leaves only the title in the container.
        toolbar.title = "sg.ui.settings"
        assertEquals(listOf("Settings"), toolbar.texts())

        // New translations reach the shown title only once applyTranslations is called with the
        // translation service.
        prefs.setTranslations(mapOf("sg.ui.settings" to "Einstellungen"))
        toolbar.applyTranslations(ExApplication.appComponent().getTranslationService())
        waitUntil { toolbar.texts() == listOf("Einstellungen") }
    }
}
