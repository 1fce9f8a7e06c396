/*
 * Tests how toolbar icons are bound, with binders built by the app's factory over a cast state and
 * inbox helper that each test can replace. Icons come from the icon font. The cast icon follows
 * the cast state while cast is enabled and shows its prompt once. The inbox badge shows the
 * helper's count and then every later badgeEvent value. The members icon switches between the font
 * icon and the selected member's avatar. Work launched on the Main scope runs only when the main
 * looper is idled or waited on, which is why launches are followed by idleMainLooper or waitUntil.
 */
package app.toolbar

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.lifecycle.MutableLiveData
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.tvapi.ComponentLocation
import app.norvator.tv.norvator.model.tvapi.ComponentType
import app.norvator.tv.norvator.model.tvapi.components.MainComponent
import app.norvator.tv.norvator.model.tvapi.components.NavigationComponent
import app.norvator.tv.norvator.tvapi.hostActivity
import app.norvator.tv.norvator.tvapi.loadedUrl
import app.norvator.tv.norvator.tvapi.waitUntil
import app.zenvoto.EmarsysHelper
import cast.CastState
import com.google.android.material.badge.BadgeDrawable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import members.MembersEnabledUseCase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.util.ReflectionHelpers
import testing.TvApiServer
import testing.loggedIn
import tv.norvator.norvator_components.FontDrawable

@RunWith(RobolectricTestRunner::class)
class ToolbarIconBinderTest {

    @get:Rule
    val tvApi = TvApiServer()

    private val app get() = ExApplication.appComponent()
    private val prefs get() = app.getUserPreferences()
    /**
     * The lazy chain means the first use of icon creates the activity, sets a frame as its content
     * and adds a 40 by 40 icon to it.
     */
    private val activity by lazy { hostActivity() }
    private val frame by lazy { FrameLayout(activity).also { activity.setContentView(it) } }
    private val icon by lazy { ImageView(activity).also { frame.addView(it, FrameLayout.LayoutParams(40, 40)) } }
    private val scope = CoroutineScope(Dispatchers.Main)

    /**
     * A top-right navigation component with a font glyph and a main component of the given type,
     * sharing the same id.
     */
    private fun component(id: String, type: ComponentType = ComponentType.WEB) =
        NavigationComponent(id, null, null, ComponentLocation.TOP_RIGHT, "e986", MainComponent(id, type))

    /** A binder built by the app's factory, with the cast state and inbox that a test gives. */
    private fun binder(castState: MutableLiveData<CastState> = MutableLiveData(CastState(false)), emarsys: EmarsysHelper = app.emarsysHelper) =
        ToolbarIconBinderFactory.newInstance(
            app.applicationScope, app.members, prefs, MembersEnabledUseCase(prefs), castState, app.getTranslationService(),
            app.configSource, emarsys, app.badgeEvent, app.getApplication()
        )

    /**
     * Reads badges by reflection from the private drawables list of the view overlay's group; the
     * result is empty when nothing is attached.
     */
    private fun ImageView.badges(): List<BadgeDrawable> {
        val group = ReflectionHelpers.getField<ViewGroup>(overlay, "mOverlayViewGroup")
        return ReflectionHelpers.getField<List<Any>?>(group, "mDrawables").orEmpty().filterIsInstance<BadgeDrawable>()
    }

    @Test
    fun componentIconIsDrawnFromTheIconFont() {
        // componentIcon is the app's own binder.
        runBlocking { app.componentIcon.bindComponentIcon(icon, component("search")) }
        assertTrue(icon.drawable is FontDrawable)
    }

    @Test
    fun castButtonShowsOnlyWhileCastingIsAvailableAndPromptsOnce() {
        val castState = MutableLiveData(CastState(true))
        val binder = binder(castState)
        val cast = component("cast", ComponentType.CAST)
        // Cast is available but not yet enabled in preferences, so no icon is drawn and no prompt
        // is recorded.
        scope.launch { binder.bindComponentIcon(icon, cast, null, frame) }
        ShadowLooper.idleMainLooper()
        assertNull(icon.drawable)
        assertFalse(prefs.isCastPromptShown)

        prefs.setCastEnabled(true)
        // Enabled but unavailable: both the icon and its frame are hidden.
        castState.value = CastState(false)
        val job = scope.launch { binder.bindComponentIcon(icon, cast, null, frame) }
        ShadowLooper.idleMainLooper()
        assertEquals(View.GONE, icon.visibility)
        assertEquals(View.GONE, frame.visibility)

        castState.value = CastState(true)
        ShadowLooper.idleMainLooper()
        assertEquals(View.VISIBLE, icon.visibility)
        assertTrue(icon.drawable is FontDrawable)
        // The first time the icon is shown, the prompt is marked as shown in preferences.
        assertTrue(prefs.isCastPromptShown)
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        val prompt = content.findViewWithTag<View>("chromecast")
        assertNotNull(prompt)
        // Clicking the prompt dismisses it. Toggling availability again does not bring it back,
        // because it was already shown.
        prompt.performClick()
        castState.value = CastState(false)
        castState.value = CastState(true)
        ShadowLooper.idleMainLooper()
        assertNull(content.findViewWithTag<View>("chromecast"))

        // Once the job is cancelled, state changes no longer reach the icon, so it stays visible.
        job.cancel()
        castState.value = CastState(false)
        ShadowLooper.idleMainLooper()
        assertEquals(View.VISIBLE, icon.visibility)
    }

    @Test
    fun inboxBadgeShowsTheCountAndFollowsLaterCounts() {
        // Delegates everything to the app's helper except the badge count, which is fixed at 12.
        val inbox = object : EmarsysHelper by app.emarsysHelper {
            override suspend fun getBadgeCount(): Int = 12
        }
        val view = icon
        runBlocking { binder(emarsys = inbox).bindComponentIcon(view, component("inbox"), null, frame) }
        // The badge is read only after a global layout pass has been dispatched on the icon.
        icon.viewTreeObserver.dispatchOnGlobalLayout()
        val badge = icon.badges().single()
        assertEquals(12, badge.number)
        assertTrue(badge.isVisible)
        assertEquals(10, icon.paddingRight)

        // A later count of 0 hides the badge, and 3 shows it again with that number.
        app.badgeEvent.value = 0
        ShadowLooper.idleMainLooper()
        assertFalse(badge.isVisible)
        app.badgeEvent.value = 3
        ShadowLooper.idleMainLooper()
        assertTrue(badge.isVisible)
        assertEquals(3, badge.number)
    }

    @Test
    fun inboxBadgeBoundAtZeroShowsOnceMessagesArrive() {
        // The default helper gives a count that leaves the badge hidden until badgeEvent reports
        // 4.
        runBlocking { binder().bindComponentIcon(icon, component("inbox"), null, frame) }
        icon.viewTreeObserver.dispatchOnGlobalLayout()
        val badge = icon.badges().single()
        assertFalse(badge.isVisible)

        app.badgeEvent.value = 4
        ShadowLooper.idleMainLooper()
        assertTrue(badge.isVisible)
        assertEquals(4, badge.number)
    }

    @Test
    fun memberIconShowsTheSelectedMembersAvatar() {
        loggedIn()
        val avatar = "${tvApi.url}avatars/7.png"
        // A single member with id 7, an avatar served by the fake and kids set to true.
        tvApi.answer("GET", "members", """[{"id":"7","name":"Kim","icon":{"url":"$avatar"},"kids":true}]""")
        prefs.areMembersEnabled = true
        val kids = ImageView(activity).apply { visibility = View.GONE }
        scope.launch { app.componentIcon.bindNavigationIcons(icon, component("more"), kids) }
        // With members enabled and none selected, the icon is selected, drawn from the font and
        // given a background.
        waitUntil { icon.isSelected && icon.drawable is FontDrawable }
        assertNotNull(icon.background)

        // Selecting id 7 loads the avatar and shows the kids indicator, because that member has
        // kids set.
        prefs.selectedId = "7"
        waitUntil { loadedUrl(icon) == avatar }
        assertEquals(View.VISIBLE, kids.visibility)
        runBlocking { assertEquals("Kim", app.componentIcon.findCurrentMember()?.name) }

        // Id "-1" with members disabled brings back the plain font icon without a background.
        prefs.selectedId = "-1"
        prefs.areMembersEnabled = false
        waitUntil { icon.background == null && icon.drawable is FontDrawable }
        // Cancels the Main scope so the binding job stops observing after the test.
        scope.cancel()
    }
}
