/*
 * Keeps a copy of the members and shows each in a Tile holder that opts into the shared
 * transition. Every bind wraps the member in an ItemData with 0 as its first value and no
 * payloads, and hands the holder the screen's MemberSelectionCallback. isFromSettings is fixed at
 * construction and passed to each holder unchanged.
 */
package app.norvator.tv.norvator.tvapi.members

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import app.core.TranslationService
import app.dialogs.AnalyticsProvider
import app.norvator.tv.norvator.R
import app.norvator.tv.norvator.model.tvapi.Member
import app.norvator.tv.norvator.tvapi.view.MemberAvatar
import base.ItemData
import tv.norvator.norvator_components.FontImageView

/**
 * The list of the account's members, a tile each.
 */
class MemberListAdapter(
    private val callback: MemberSelectionCallback,
    private val isFromSettings: Boolean
) : RecyclerView.Adapter<BaseMemberViewHolder>() {

    /**
     * A private copy filled by setMembers, so later changes to the caller's list don't reach the
     * adapter.
     */
    private val members = ArrayList<Member>()

    /**
     * Replaces every member and redraws all tiles; an empty list clears the grid.
     */
    fun setMembers(members: List<Member>) {
        this.members.clear()
        this.members.addAll(members)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = members.size

    /**
     * There is a single view type, so viewType is ignored and every row is a Tile.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseMemberViewHolder =
        Tile(LayoutInflater.from(parent.context).inflate(R.layout.member_list_item, parent, false), isFromSettings)

    /**
     * Payloads are always null here, so holders do a full bind each time.
     */
    override fun onBindViewHolder(holder: BaseMemberViewHolder, position: Int) =
        holder.bind(ItemData(0, members[position]), callback, null)

    /** A member's tile, whose avatar, edit icon and kids mark move on into the editor. */
    private class Tile(view: View, isFromSettings: Boolean) : BaseMemberViewHolder(view, isFromSettings, AnalyticsProvider.events()) {
        override fun usesSharedTransition() = true
    }

    /**
     * What a member tile asks of the screen that lists it.
     */
    interface MemberSelectionCallback {
        fun currentMemberId(): String?
        fun canSelect(): Boolean
        /**
         * MembersListFragment answers canSelect and isEditMode as opposites of its one edit flag.
         */
        fun isEditMode(): Boolean
        /**
         * kidsIndicator may be null; MembersListFragment passes these views on to the member
         * editor when it opens it.
         */
        fun startEdit(member: Member, avatar: MemberAvatar, editIcon: AppCompatImageView, kidsIndicator: FontImageView?)
        fun selectMember(memberId: String)
        fun translator(): TranslationService
    }
}
