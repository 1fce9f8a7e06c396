/*
 * Opens the members page in two ways and checks what each one allows. From settings, an add button
 * shows and a tile opens the editor on its member. As the picker at app start, adding is hidden
 * and a tile makes its member active before the page leaves. Both tests answer GET members with
 * two members, and tiles() waits first for the page fragment and then for both tiles.
 */
package app.norvator.tv.norvator.tvapi.members

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.di.members.HostScreen
import app.norvator.tv.norvator.R
import app.norvator.tv.norvator.tvapi.waitUntil
import app.settings.openSettings
import app.settings.prefs
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import testing.TvApiServer
import testing.loggedIn

@RunWith(RobolectricTestRunner::class)
class MembersListFragmentTest {

    @get:Rule
    val tvApi = TvApiServer()

    private fun HostScreen.page() = supportFragmentManager.findFragmentById(R.id.host_content)

    /** The members page once its tiles show the stand-in's two members. */
    private fun HostScreen.tiles(): RecyclerView {
        waitUntil { page() is MembersListFragment }
        val list = page()!!.requireView().findViewById<RecyclerView>(R.id.members_list)
        waitUntil { list.childCount == 2 }
        return list
    }

    /**
     * Member "1" is second in this answer, so tile index 1 is that member in both tests.
     */
    private fun answerMembers() = tvApi.answer(
        "GET", "members",
        """[{"id":"0","name":"Ann","icon":{"url":""},"kids":false},{"id":"1","name":"Bob","icon":{"url":""},"kids":true}]"""
    )

    @Test
    fun managingMembersFromTheSettingsOpensTheEditorOnTheTappedMember() {
        answerMembers()
        val host = tvApi.openSettings()
        host.requireViewById<View>(R.id.manageMembers).performClick()
        val tiles = host.tiles()
        assertEquals(View.VISIBLE, host.requireViewById<View>(R.id.add_member).visibility)

        tiles.getChildAt(1).performClick()
        // A lambda, so each wait looks up the container again, since the editor arrives through a
        // later transaction.
        val editor = { host.supportFragmentManager.findFragmentById(R.id.members_container) }
        waitUntil { editor() is MemberEditFragment }
        waitUntil { editor()!!.requireView().findViewById<TextView>(R.id.nickname).text.toString() == "Bob" }
    }

    @Test
    fun theMemberPickerAtStartMakesTheTappedMemberActive() {
        loggedIn()
        answerMembers()
        prefs.areMembersEnabled = true
        prefs.displayMembersScreenAtEachStart = true
        // The profile answer gives the host one settings icon to build at start.
        tvApi.answer("GET", "profile", """{"ui":{"ui":[{"id":"settings","location":"TOP","mainComponent":{"id":"settings","type":"SETTINGS"}}]}}""")
        // The host is built and started here, so the picker flags above must already be set.
        val host = Robolectric.buildActivity(HostScreen::class.java).setup().get()
        val tiles = host.tiles()
        assertEquals(View.GONE, host.requireViewById<View>(R.id.add_member).visibility)

        tiles.getChildAt(1).performClick()
        // The member id is asserted right after the click with no wait, so it is stored before the
        // picker leaves.
        assertEquals("1", prefs.getMemberId())
        waitUntil { host.page() !is MembersListFragment }
    }
}
