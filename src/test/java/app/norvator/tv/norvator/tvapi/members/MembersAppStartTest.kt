/*
 * Starts the whole app through the AppStart rule on the data from TvApiStandIn.loadData, with one
 * icon and one kid member added. The tests go through the host screen: the icons row, the members
 * page with both members, the editor and its avatar grid, and the member picker that pickerAtStart
 * turns on through two preferences before launch. Every step waits for its views, because each
 * screen appears only after a fragment transaction or an API answer.
 */
package app.norvator.tv.norvator.tvapi.members

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.di.members.HostScreen
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.R
import app.norvator.tv.norvator.tvapi.loadedUrl
import app.norvator.tv.norvator.tvapi.waitUntil
import com.google.gson.JsonParser
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.AppStart
import tvapi.TvApiStandIn

@RunWith(RobolectricTestRunner::class)
class MembersAppStartTest {

    // The device profile also lists "more", the icon that shows the member's avatar; the account has a second member.
    @get:Rule
    val app = AppStart(TvApiStandIn.loadData().apply {
        // Together with the icon already in the loaded data, this gives the two icons the first
        // test waits for.
        getAsJsonObject("profile").getAsJsonObject("ui").getAsJsonArray("ui").add(JsonParser.parseString(
            """{"id":"more","location":"TOP_RIGHT","icon":"e9b0","mainComponent":{"id":"more","type":"SETTINGS"}}"""
        ))
        // Member "1" is listed second, so it is tile index 1; its avatar "avatar-3" is what the
        // main screen shows once it signs in.
        getAsJsonArray("members").add(JsonParser.parseString("""{"id":"1","name":"Kid","icon":{"url":"avatar-3"},"kids":true}"""))
    })

    private val prefs get() = ExApplication.appComponent().getUserPreferences()

    private fun HostScreen.icon(index: Int) = requireViewById<ViewGroup>(R.id.icons_container).getChildAt(index)

    /** The tile of the member at [index], once the members page lists them. */
    private fun HostScreen.tile(index: Int): View {
        lateinit var tiles: RecyclerView
        // The list is captured inside the same check that counts two children, so the returned
        // view is the one seen holding both tiles.
        waitUntil { findViewById<RecyclerView>(R.id.members_list)?.also { tiles = it }?.childCount == 2 }
        return tiles.getChildAt(index)
    }

    /** The member picker at each start, as the settings' members-on-launch leaves it. */
    private fun pickerAtStart(): HostScreen {
        // Both flags are set before launch, so the first screen the host shows is the picker.
        prefs.areMembersEnabled = true
        prefs.displayMembersScreenAtEachStart = true
        return app.launch() as HostScreen
    }

    private fun HostScreen.page() = supportFragmentManager.findFragmentById(R.id.host_content)

    @Test
    fun anAvatarPickedInTheMemberEditorIsSavedOnTheMember() {
        val host = app.launch() as HostScreen
        waitUntil { host.findViewById<ViewGroup>(R.id.icons_container).childCount == 2 }
        // The first icon leads to a screen with the manageMembers entry, which opens the members
        // page.
        host.icon(0).performClick()
        waitUntil { host.findViewById<View>(R.id.manageMembers) != null }
        host.requireViewById<View>(R.id.manageMembers).performClick()
        host.tile(0).performClick()
        waitUntil { host.findViewById<ImageView>(R.id.member_avatar) != null }
        host.requireViewById<ImageView>(R.id.member_avatar).performClick()

        lateinit var grid: RecyclerView
        // The avatar grid in the members container must show three avatars; the second one, at
        // index 1, is picked.
        waitUntil { (host.supportFragmentManager.findFragmentById(R.id.members_container)?.view as? RecyclerView)?.also { grid = it }?.childCount == 3 }
        grid.getChildAt(1).findViewById<ImageView>(R.id.avatar).performClick()
        waitUntil { host.findViewById<View>(R.id.save) != null }
        host.requireViewById<View>(R.id.save).performClick()

        // The editor closes onto the members page, which reads the members again from the TV API.
        waitUntil { host.supportFragmentManager.findFragmentById(R.id.members_container) == null }
        // Either tile may hold the edited member, so both are checked for "avatar-2".
        waitUntil { (0..1).any { loadedUrl(host.tile(it).findViewById(R.id.avatar)) == "avatar-2" } }
    }

    @Test
    fun aMemberPickedAtStartIsSignedInAndShownOnTheMainScreen() {
        val host = pickerAtStart()
        host.tile(1).performClick()

        waitUntil { host.page() !is MembersListFragment }
        // The stored auth token shows that the session was opened for member 1.
        assertEquals("session-viewer-member-1", prefs.getAuthToken())
        // The added icon sits at index 1, after the loaded one, and shows the signed-in member's
        // avatar "avatar-3".
        waitUntil { loadedUrl(host.icon(1).findViewById(R.id.icon)) == "avatar-3" }
    }

    @Test
    fun aMemberRemovedMeanwhileFallsBackToTheDemoAccount() {
        val host = pickerAtStart()
        val tile = host.tile(1)
        // Another device removes the member while the picker shows.
        OkHttpClient().newCall(Request.Builder().url("${app.standIn.url}members/1").delete().build()).execute().close()
        tile.performClick()

        // The stored id is reset to the default member, and the demo account signs in.
        waitUntil { host.page() !is MembersListFragment }
        assertEquals("sso-demo", prefs.getSsoToken())
        assertEquals("0", prefs.getMemberId())
    }
}
