/*
 * Defines the bind contract for list holders that show ItemData entries and report to a callback
 * of type C.
 */
package base

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A holder that binds one [ItemData] with the callback of its list. [payloads] carries the changes
 * of a partial rebind, or is null or empty for a full bind.
 */
abstract class ViewHolderBase<T, C>(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * payloads defaults to null, so a caller doing a full bind can leave it out.
     */
    abstract fun bind(itemData: ItemData<T>, callback: C, payloads: MutableList<Bundle>? = null)
}
