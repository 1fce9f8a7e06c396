/*
 * Adapter for the avatar grid: it keeps its own copy of the icons, inflates one holder per row
 * from the member icon layout and hands every holder the same click listener in bind, so a tap
 * reaches the lambda AvatarChangeFragment passed in.
 */
package app.norvator.tv.norvator.tvapi.members

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.res.ResourceLayouts
import app.norvator.tv.norvator.model.tvapi.MemberIcon

/**
 * The listener is given once at construction and shared by every holder.
 */
class MemberIconAdapter(private val callback: AvatarClickListener) : RecyclerView.Adapter<MemberIconViewHolder>() {
    /**
     * A private copy. setAvatars copies the elements, so later changes to the caller's list are
     * not seen here.
     */
    private val avatars = ArrayList<MemberIcon>()

    override fun getItemCount(): Int = avatars.size

    override fun onBindViewHolder(holder: MemberIconViewHolder, position: Int) {
        // position always lies within avatars, since getItemCount reports its size.
        holder.bind(avatars[position], callback)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MemberIconViewHolder {
        // attachToRoot is false because the RecyclerView adds the view itself.
        val view = LayoutInflater.from(parent.context).inflate(ResourceLayouts.member_icon_item, parent, false)
        return MemberIconViewHolder(view)
    }

    /**
     * Replaces the whole list. An empty list clears the adapter. notifyDataSetChanged redraws
     * every item, with no per-item animations.
     */
    fun setAvatars(avatars: List<MemberIcon>) {
        // Clearing first keeps the new list from being appended to the old entries.
        this.avatars.clear()
        this.avatars.addAll(avatars)
        this.notifyDataSetChanged()
    }

    /**
     * A fun interface, so callers can pass a lambda.
     */
    fun interface AvatarClickListener {
        fun onAvatarClick(memberIcon: MemberIcon)
    }
}
