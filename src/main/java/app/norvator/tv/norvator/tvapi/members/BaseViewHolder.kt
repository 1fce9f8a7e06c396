/*
 * Base for the members-list holders: subclasses implement bind, the tile's root view is handed out
 * for the editor transition, and the extension property reads an entry's data.
 */
package app.norvator.tv.norvator.tvapi.members

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import base.ItemData

/**
 * A holder of the members list: it binds one entry with the list's selection callback. Non-empty
 * [payloads] carry the changes of a partial rebind.
 */
abstract class BaseViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * A null payloads list means a full bind; MemberListAdapter passes null on every bind.
     */
    abstract fun bind(itemData: ItemData<T>, callback: MemberListAdapter.MemberSelectionCallback, payloads: List<Bundle>?)

    /**
     * The tile whose parts take part in the shared-element transition to the member editor.
     */
    fun transitionHost(): ViewGroup = itemView as ViewGroup
}

/**
 * The entry a members-list holder shows.
 */
val <T> ItemData<T>.item: T
    get() = data
