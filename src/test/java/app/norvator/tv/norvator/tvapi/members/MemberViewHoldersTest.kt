/*
 * Tests the member list's view holders without a RecyclerView. A tile is built by hand from a
 * FrameLayout holding views with the ids the holder looks up, then bound directly with ItemData
 * and a callback that records select and edit calls as strings. The callback names member "5" as
 * current and reads editMode, so a test switches tiles into edit mode by setting that field before
 * binding. The item differ is also checked: it reports changed fields by key for partial rebinds.
 * So are the header holder's text and margins.
 */
package app.norvator.tv.norvator.tvapi.members

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.ViewCompat
import app.core.TranslationService
import app.dialogs.AnalyticsProvider
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.R
import app.norvator.tv.norvator.model.tvapi.Member
import app.norvator.tv.norvator.model.tvapi.MemberIcon
import app.norvator.tv.norvator.tvapi.hostActivity
import app.norvator.tv.norvator.tvapi.recordAnalytics
import app.norvator.tv.norvator.tvapi.trackedEvents
import app.norvator.tv.norvator.tvapi.view.MemberAvatar
import base.ItemData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.norvator.norvator_components.FontImageView

@RunWith(RobolectricTestRunner::class)
class MemberViewHoldersTest {

    /** A members-list tile as the list's holders are: the base holder over the tile's views. */
    private class Tile(view: View) : BaseMemberViewHolder(view, false, AnalyticsProvider.events()) {
        override fun usesSharedTransition() = true
    }

    /**
     * Created on first use, so the activity only starts when a test builds a view.
     */
    private val activity by lazy { hostActivity() }
    /**
     * Each callback call appends one entry, so checking the whole list also proves that no other
     * call happened.
     */
    private val calls = mutableListOf<String>()
    private var editMode = false

    private val callback = object : MemberListAdapter.MemberSelectionCallback {
        // Member "5" is the current one, so a tile bound to it shows as selected and other tiles
        // do not.
        override fun currentMemberId() = "5"
        override fun canSelect() = true
        override fun isEditMode() = editMode
        override fun startEdit(member: Member, avatar: MemberAvatar, editIcon: AppCompatImageView, kidsIndicator: FontImageView?) {
            calls += "edit ${member.id} ${ViewCompat.getTransitionName(avatar)}"
        }
        override fun selectMember(memberId: String) { calls += "select $memberId" }
        override fun translator(): TranslationService = ExApplication.appComponent().getTranslationService()
    }

    /**
     * Each child carries an id the holder looks up; the kids indicator is a FontImageView because
     * startEdit takes one.
     */
    private fun tile() = Tile(FrameLayout(activity).apply {
        addView(MemberAvatar(activity).apply { id = R.id.avatar })
        addView(AppCompatTextView(activity).apply { id = R.id.nickname })
        addView(AppCompatImageView(activity).apply { id = R.id.edit_icon })
        addView(FontImageView(activity).apply { id = R.id.kids_indicator })
    })

    private fun View.view(id: Int) = findViewById<View>(id)

    @Before
    fun setUp() {
        recordAnalytics()
        // The template's {0} is filled with the bound member's name to form the tile's content
        // description.
        ExApplication.appComponent().getUserPreferences().setTranslations(mapOf("sg.ui.tooltip.member.select" to "Select {0}"))
    }

    @Test
    fun tileShowsTheMemberAndSelectsIt() {
        val tile = tile()
        // Member 5 is current and a kid, so its avatar is selected, the kids indicator shows and,
        // outside edit mode, the edit icon stays hidden.
        tile.bind(ItemData(0, Member("5", "Ben", MemberIcon(""), true)), callback, null)
        val item = tile.itemView
        assertEquals("Ben", (item.view(R.id.nickname) as TextView).text.toString())
        assertTrue(item.view(R.id.avatar).isSelected)
        assertEquals(View.VISIBLE, item.view(R.id.kids_indicator).visibility)
        assertEquals(View.GONE, item.view(R.id.edit_icon).visibility)
        assertEquals("Select Ben", item.contentDescription)

        // Outside edit mode a click selects the member and records a members_selection event.
        item.performClick()
        assertEquals(listOf("select 5"), calls)
        assertTrue(trackedEvents().any { it.startsWith("members_selection ") })
    }

    @Test
    fun tileInEditModeStartsEditingAndOtherMembersAreNotSelected() {
        editMode = true
        val tile = tile()
        // In edit mode the edit icon takes the place of the kids indicator, and member 6 is not
        // selected because the callback names 5 as current.
        tile.bind(ItemData(0, Member("6", "Cleo", MemberIcon(""), false)), callback, null)
        assertFalse(tile.itemView.view(R.id.avatar).isSelected)
        assertEquals(View.GONE, tile.itemView.view(R.id.kids_indicator).visibility)
        assertEquals(View.VISIBLE, tile.itemView.view(R.id.edit_icon).visibility)

        // The click goes to startEdit and not selectMember; the recorded "edit 6 6avatar" shows
        // the avatar's transition name is the member id followed by "avatar".
        tile.itemView.performClick()
        assertEquals(listOf("edit 6 6avatar"), calls)
        assertTrue(trackedEvents().any { it.startsWith("members_edit ") })
    }

    @Test
    fun partialRebindAppliesOnlyTheChangedName() {
        val old = Member("5", "Ben", MemberIcon("a"), false)
        val renamed = old.copy(name = "Benjamin")
        // The differ returns the differing fields of two members by key; only the name changed, so
        // the single key is "nickname", and an equal copy gives an empty result.
        val changes = BaseMemberViewHolder.getItemDiffer()(old, renamed)
        assertEquals(setOf("nickname"), changes.keySet())
        assertTrue(BaseMemberViewHolder.getItemDiffer()(old, old.copy()).isEmpty)

        val tile = tile()
        tile.bind(ItemData(0, old), callback, null)
        // A non-null payload list takes the partial path: the tile shows the new nickname from the
        // payload even though the ItemData still holds the old member.
        tile.bind(ItemData(0, old), callback, listOf(changes))
        assertEquals("Benjamin", (tile.itemView.view(R.id.nickname) as TextView).text.toString())
    }

    @Test
    fun listHeaderIsAThemedTextWithEqualMarginsAboveAndBelow() {
        // createView builds the header for the given parent; its layout params must be
        // MarginLayoutParams, or the cast below fails.
        val header = MemberTextViewHolder.createView(FrameLayout(activity))
        header.bind(ItemData(1, "Profiles"), callback, null)
        assertEquals("Profiles", (header.itemView as TextView).text.toString())
        val margins = header.itemView.layoutParams as ViewGroup.MarginLayoutParams
        // The top and bottom margins must both equal member_header_margin in pixels.
        val expected = activity.resources.getDimensionPixelSize(R.dimen.member_header_margin)
        assertEquals(expected, margins.topMargin)
        assertEquals(expected, margins.bottomMargin)
    }
}
