/*
 * Shows one selectable member icon. The edit and nickname views are hidden, the URL is loaded into
 * the avatar with a circle crop, and avatar clicks report the icon to the listener. The item gets
 * a button role and a content description built from the URL.
 */
package app.norvator.tv.norvator.tvapi.members

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import app.res.ViewIds
import app.norvator.tv.norvator.model.tvapi.MemberIcon
import images.ImageRequest
import images.loadImage
import accessibility.AccessibilityHelper
import accessibility.AccessibilityRole
import descriptions.ContentDescriptions

class MemberIconViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val avatar: AppCompatImageView = itemView.findViewById(ViewIds.avatar)
    private val editIcon: AppCompatImageView = itemView.findViewById(ViewIds.edit_icon)
    private val nickname: TextView = itemView.findViewById(ViewIds.nickname)

    private fun applyCircleCrop(it: ImageRequest) {
        // CircleCrop makes the loaded bitmap round.
        it.transform(CircleCrop())
    }

    private fun notifyAvatarClick(callback: MemberIconAdapter.AvatarClickListener, memberIcon: MemberIcon, it: View) {
        callback.onAvatarClick(memberIcon)
    }

    fun bind(memberIcon: MemberIcon, callback: MemberIconAdapter.AvatarClickListener) {
        // Both are hidden, so the avatar is the only visible part of this item.
        editIcon.visibility = View.GONE
        nickname.visibility = View.GONE
        avatar.loadImage(memberIcon.url) {
            applyCircleCrop(this)
        }

        // The listener sits on the avatar view, not on the whole item.
        avatar.setOnClickListener {
            notifyAvatarClick(callback, memberIcon, it)
        }
        AccessibilityHelper.setRole(itemView, AccessibilityRole.BUTTON)
        // The description is derived from the icon URL, since this item has no name text.
        itemView.contentDescription = ContentDescriptions.forUrl(memberIcon.url)
    }
}
