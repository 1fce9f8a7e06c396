package app.norvator.tv.norvator.tvapi.members

import androidx.appcompat.widget.AppCompatImageView
import app.core.TranslationService
import app.norvator.tv.norvator.model.tvapi.Member
import app.norvator.tv.norvator.tvapi.view.MemberAvatar
import tv.norvator.norvator_components.FontImageView

/**
 * The list of the account's members.
 */
class MemberListAdapter {

    /**
     * What a member tile asks of the screen that lists it.
     */
    interface MemberSelectionCallback {
        fun currentMemberId(): String?
        fun canSelect(): Boolean
        fun isEditMode(): Boolean
        fun startEdit(member: Member, avatar: MemberAvatar, editIcon: AppCompatImageView, kidsIndicator: FontImageView?)
        fun selectMember(memberId: String)
        fun translator(): TranslationService
    }
}
