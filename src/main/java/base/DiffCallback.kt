/*
 * DiffUtil calls areItemsTheSame first. It then calls areContentsTheSame for matched pairs, and
 * getChangePayload only for pairs whose contents differ.
 */
package base

import androidx.recyclerview.widget.DiffUtil

/**
 * Diffs two item lists: entries match by view type and id, contents by their data. A changed
 * entry whose item has a payload provider yields that provider's payload.
 */
class DiffCallback(
    private val oldItems: List<ItemData<Any>>,
    private val newItems: List<ItemData<Any>>
) : DiffUtil.Callback() {

    override fun getOldListSize() = oldItems.size

    override fun getNewListSize() = newItems.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val old = oldItems[oldItemPosition]
        val new = newItems[newItemPosition]
        // Because id defaults to viewType, two entries of the same type with no explicit id match
        // each other.
        return old.viewType == new.viewType && old.id == new.id
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) =
        oldItems[oldItemPosition].data == newItems[newItemPosition].data

    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
        val new = newItems[newItemPosition]
        // An empty Bundle becomes null, so DiffUtil reports a change without a payload and the
        // holder rebinds fully, the same as with no provider.
        return new.payloadProvider?.invoke(oldItems[oldItemPosition].data, new.data)?.takeUnless { it.isEmpty }
    }
}
