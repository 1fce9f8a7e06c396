/*
 * Shows a Member as an avatar, nickname, edit icon and optional kids indicator. A full bind stores
 * the item, while a payload bind patches the stored member from the Bundle that the companion
 * differ builds. Either way bindMember then refreshes the views. A click either starts editing or
 * selects the member, depending on the callback's edit mode, and each path logs its own analytics
 * event. Subclasses decide whether shared transitions are used.
 */
package app.norvator.tv.norvator.tvapi.members

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewTreeObserver
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import app.analytics.AnalyticsEvents
import app.res.ViewIds
import app.norvator.tv.norvator.model.tvapi.Member
import app.norvator.tv.norvator.model.tvapi.MemberIcon
import app.norvator.tv.norvator.tvapi.view.MemberAvatar
import transitions.MemberTransitions
import accessibility.AccessibilityHelper
import accessibility.AccessibilityRole
import tv.norvator.norvator_components.FontImageView
import base.ItemData

abstract class BaseMemberViewHolder(
    itemView: View,
    private val isFromSettings: Boolean,
    private val amplitudeAnalytics: AnalyticsEvents
) : BaseViewHolder<Member>(itemView) {

    private val avatar: MemberAvatar = itemView.findViewById(ViewIds.avatar)
    private val nickName: AppCompatTextView = itemView.findViewById(ViewIds.nickname)
    private val editIcon: AppCompatImageView = itemView.findViewById(ViewIds.edit_icon)
    private val kidsIndicator: FontImageView? = itemView.findViewById(ViewIds.kids_indicator)
    private var member: Member? = null

    override fun bind(
        itemData: ItemData<Member>,
        callback: MemberListAdapter.MemberSelectionCallback,
        payloads: List<Bundle>?
    ) {
        // A null or empty payload list means a full rebind; otherwise only payloads[0] is read.
        if (payloads.isNullOrEmpty()) {
            member = itemData.item
        } else {
            // If no full bind has stored a member yet, the payload is ignored and bindMember is
            // skipped.
            member?.let {
                it.name = payloads[0].getString("nickname", it.name)
                // A missing "icon" key falls back to the current URL, but a new MemberIcon is
                // still assigned.
                it.icon = MemberIcon(payloads[0].getString("icon", it.icon.url))
            }
        }
        member?.let {
            bindMember(it, callback)
        }

        kidsIndicator?.let { kidsView ->
            val kidDrawableResId = kidsView.context.resources.getIdentifier("kids", "drawable", kidsView.context.packageName)
            // getIdentifier returns 0 when no "kids" drawable exists, so the indicator stays
            // hidden even for kid members.
            val isKid = member?.let { i -> if (i.kids && kidDrawableResId != 0) true else false } ?: false
            kidsView.visibility = if (isKid) View.VISIBLE else View.GONE
            kidsView.setImageResource(kidDrawableResId)
        }
    }

    fun pressAvatar() {
        avatar.isPressed = true
        // Shows the pressed state for 150 ms as click feedback.
        avatar.postDelayed({
            avatar.isPressed = false
        }, 150)
    }

    fun bindMember(member: Member, callback: MemberListAdapter.MemberSelectionCallback) {
        // Selected only when this is the current member and the callback allows selection.
        avatar.isSelected = member.id == callback.currentMemberId() && callback.canSelect()
        // One-shot listener that removes itself after the first layout. A name measuring 320 px in
        // a 300 px wide item gets START gravity; otherwise it is centred.
        nickName.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                nickName.viewTreeObserver.removeOnGlobalLayoutListener(this)
                nickName.gravity =
                    if (nickName.paint.measureText(member.name) > (itemView.width)) Gravity.START else Gravity.CENTER
            }
        })
        nickName.text = member.name
        itemView.setOnClickListener {
            pressAvatar()
            if (callback.isEditMode()) {
                amplitudeAnalytics.trackMembersEvent("members_edit")
                callback.startEdit(member, avatar, editIcon, kidsIndicator)
            } else {
                amplitudeAnalytics.trackMembersEvent("members_selection")
                callback.selectMember(member.id)
            }
        }
        editIcon.isVisible = callback.isEditMode()

        avatar.setAvatar(member.icon.url)
        // Names are the member id plus a suffix, such as "7avatar", "7edit" and "7kids" for id
        // "7", so each member's views get their own names.
        ViewCompat.setTransitionName(avatar, member.id + "avatar")
        ViewCompat.setTransitionName(editIcon, member.id + "edit")
        kidsIndicator?.apply {
            ViewCompat.setTransitionName(this, member.id + "kids")
        }

        MemberTransitions.apply(transitionHost(), avatar, nickName, isFromSettings, usesSharedTransition())
        AccessibilityHelper.setRole(itemView, AccessibilityRole.BUTTON)
        // The tooltip key follows edit mode and is translated with the member's name.
        val templateKey = if (callback.isEditMode()) {
            "sg.ui.tooltip.member.edit"
        } else {
            "sg.ui.tooltip.member.select"
        }
        itemView.contentDescription = callback.translator().translateArgs(templateKey, member.name)
    }

    companion object {
        /**
         * Puts only changed fields into the Bundle, under the same keys bind reads back. Unchanged
         * members produce an empty Bundle.
         */
        private val differ: (Member, Member) -> Bundle = { old, new ->
            Bundle().apply {
                if (old.name != new.name) {
                    putString("nickname", new.name)
                }
                if (old.icon != new.icon) {
                    putString("icon", new.icon.url)
                }
            }
        }

        fun getItemDiffer() = differ
    }

    abstract fun usesSharedTransition() : Boolean
}
