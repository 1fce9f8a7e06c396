/*
 * Drives the member editor inside the members container of the host layout against a TvApiServer
 * rule. The tests cover creating a member, nickname validation, removal after confirmation, the
 * limits on the default member and choosing an avatar from a grid. setUp signs in, records
 * analytics and installs the translations that the editor's texts are checked against. openEditor
 * must run before editor() is used, because it sets the activity field. For an existing member it
 * first hands the member to the activity-scoped MemberPresenter, so the editor opens on that
 * member and not on a new one.
 */
package app.norvator.tv.norvator.tvapi.members

import android.content.DialogInterface
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.dialogs.ViewModelFactory
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.R
import app.norvator.tv.norvator.model.tvapi.Member
import app.norvator.tv.norvator.model.tvapi.MemberIcon
import app.norvator.tv.norvator.tvapi.hostActivity
import app.norvator.tv.norvator.tvapi.loadedUrl
import app.norvator.tv.norvator.tvapi.recordAnalytics
import app.norvator.tv.norvator.tvapi.requestTo
import app.norvator.tv.norvator.tvapi.trackedEvents
import app.norvator.tv.norvator.tvapi.waitUntil
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.android.material.textfield.TextInputLayout
import di.members.MemberPresenter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import testing.TvApiServer
import testing.loggedIn

@RunWith(RobolectricTestRunner::class)
class MemberEditFragmentTest {

    @get:Rule
    val tvApi = TvApiServer()

    /**
     * A getter and not a stored value, so each access reads the preferences from the current app
     * component.
     */
    private val prefs get() = ExApplication.appComponent().getUserPreferences()
    /**
     * Only openEditor sets this; calling editor() before it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var activity: AppCompatActivity

    @Before
    fun setUp() {
        loggedIn()
        recordAnalytics()
        prefs.setTranslations(
            mapOf(
                "sg.ui.member.new" to "New profile", "sg.ui.member.edit" to "Edit profile",
                "sg.ui.member.name.required" to "Name required", "sg.ui.member.default.desc" to "Main profile"
            )
        )
    }

    /** The editor as the members screen opens it: in the members container of the app's main layout, for [member] or a new one. */
    private fun openEditor(member: Member? = null): View {
        activity = hostActivity()
        activity.setContentView(R.layout.activity_host)
        // The presenter is scoped to the activity, so the editor fragment shown next can reach the
        // member through the same instance.
        member?.let { ViewModelProvider(activity, ViewModelFactory)[MemberPresenter::class.java].startEditing(it) }
        MemberEditFragment.show(activity.supportFragmentManager, R.id.members_container)
        waitUntil { editor()?.isResumed == true }
        return editor()!!.requireView()
    }

    /**
     * Finds the editor by its tag and returns null once it has been removed, which the save and
     * remove tests wait for.
     */
    private fun editor() = activity.supportFragmentManager.findFragmentByTag(MemberEditFragment.getTag())

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun newMemberIsAddedThroughTheMembersApiAndTheEditorCloses() {
        // The POST answer is registered before the editor opens, so the save click gets a reply.
        tvApi.answer("POST", "members", """{"id":"9","name":"Anna","icon":{"url":""},"kids":true}""")
        val view = openEditor()
        waitUntil { view.text(R.id.title) == "New profile" }
        // A member that does not exist yet has no remove button.
        assertEquals(View.GONE, view.findViewById<View>(R.id.remove_member).visibility)

        view.findViewById<TextView>(R.id.nickname).text = "Anna"
        view.findViewById<SwitchMaterial>(R.id.is_kids).isChecked = true
        // The kids indicator appears as soon as the switch is on, before anything is saved.
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.kids_indicator).visibility)
        view.findViewById<View>(R.id.save).performClick()

        waitUntil { editor() == null }
        val body = tvApi.requestTo("members").body.readUtf8()
        // The body is passed as the message, so a failing assertion prints the JSON that was sent.
        assertTrue(body, "\"name\":\"Anna\"" in body && "\"kids\":true" in body)
        // Analytics events are recorded as the event name, a space, then its values, hence the
        // prefix match.
        assertTrue(trackedEvents().any { it.startsWith("members_member_kids_switched ") })
    }

    @Test
    fun nicknameIsRequiredShortAndWithoutSymbols() {
        val view = openEditor()
        val nickname = view.findViewById<TextView>(R.id.nickname)
        // Blank text counts as empty: saving shows the required error on the TextInputLayout, and
        // the last assertion shows the editor is still open.
        nickname.text = "   "
        view.findViewById<View>(R.id.save).performClick()
        val input = view.findViewById<TextInputLayout>(R.id.nickname_input)
        waitUntil { input.error?.toString() == "Name required" }

        // Text that contains the escaped character is rejected as a whole and leaves the field
        // empty, while the longer name comes back as its first twelve characters.
        nickname.text = "Anna\uD83D\uDE00"
        assertEquals("", nickname.text.toString())
        nickname.text = "Maximilianus Long"
        assertEquals("Maximilianus", nickname.text.toString())
        // Valid input clears the required error shown earlier.
        assertEquals(null, input.error)
        assertTrue(editor()!!.isResumed)
    }

    @Test
    fun memberIsRemovedAfterConfirmation() {
        // The member being removed is also the selected one, so the selection has to move
        // elsewhere, which the last assertion checks.
        prefs.selectedId = "5"
        // A reply to deleting member 5 is registered before the confirmation is clicked.
        tvApi.answer("DELETE", "members/5")
        val view = openEditor(Member("5", "Ben", MemberIcon(""), false))
        waitUntil { view.text(R.id.title) == "Edit profile" }
        assertEquals("Ben", view.text(R.id.nickname))

        view.findViewById<View>(R.id.remove_member).performClick()
        // The remove click opens a confirming AlertDialog, found through Robolectric's
        // ShadowDialog; pressing its positive button goes on with the removal.
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { editor() == null }
        assertTrue(prefs.selectedId != "5")
    }

    @Test
    fun defaultMemberCanBeNeitherRemovedNorMadeAKid() {
        // Id "0" is the default member here: it has neither a remove button nor a kids switch, and
        // shows the default description instead.
        val view = openEditor(Member("0", "Main", MemberIcon(""), false))
        assertEquals(View.GONE, view.findViewById<View>(R.id.remove_member).visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.is_kids).visibility)
        waitUntil { view.text(R.id.member_limitation) == "Main profile" }
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.member_limitation).visibility)
    }

    @Test
    fun avatarChosenFromTheGridIsSavedWithTheMember() {
        // The avatar URLs point at the test server, so the loaded image can be compared by URL.
        val avatars = listOf("${tvApi.url}avatars/1.png", "${tvApi.url}avatars/2.png")
        tvApi.answer("GET", "members/avatars", avatars.joinToString(",", "[", "]") { """{"url":"$it"}""" })
        // The PUT answer returns the member with the second avatar, the one the test picks.
        tvApi.answer("PUT", "members/5", """{"id":"5","name":"Ben","icon":{"url":"${avatars[1]}"},"kids":false}""")
        // Tapping the avatar puts a grid of the two avatars from members/avatars into the members
        // container in place of the editor.
        openEditor(Member("5", "Ben", MemberIcon(avatars[0]), false)).findViewById<View>(R.id.member_avatar).performClick()

        lateinit var grid: RecyclerView
        // The grid is taken from whatever fragment now fills the members container, once both
        // avatars are laid out.
        waitUntil { (activity.supportFragmentManager.findFragmentById(R.id.members_container)?.view as? RecyclerView)?.also { grid = it }?.childCount == 2 }
        val second = grid.getChildAt(1)
        assertEquals(avatars[1], loadedUrl(second.findViewById<ImageView>(R.id.avatar)))
        // Tiles in the avatar grid hide their nickname.
        assertEquals(View.GONE, second.findViewById<View>(R.id.nickname).visibility)
        // Picking an avatar returns to the editor, which must resume again before Save is clicked.
        second.findViewById<ImageView>(R.id.avatar).performClick()

        waitUntil { editor()?.isResumed == true }
        editor()!!.requireView().findViewById<View>(R.id.save).performClick()
        waitUntil { editor() == null }
        // Both the PUT body and the analytics event must carry the chosen avatar URL.
        assertTrue(avatars[1] in tvApi.requestTo("members/5").body.readUtf8())
        assertTrue(trackedEvents().any { it.startsWith("members_member_avatar_id ") && avatars[1] in it })
    }
}
