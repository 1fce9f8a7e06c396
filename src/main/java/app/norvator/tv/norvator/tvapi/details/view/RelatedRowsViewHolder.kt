/*
 * Binds the details page's FloatingRelatedRow inside the DetailsAdapter. bind checks the payloads
 * first: a selected-row payload only moves the highlight. Any other bind rebuilds the tabs and
 * scrolls back to the x position stored in the adapter. Every scroll writes its x position to the
 * adapter. A tapped tab looks up its row in the adapter's allRelatedRows and calls that row's own
 * callback.
 */
package app.norvator.tv.norvator.tvapi.details.view

import android.os.Bundle
import app.norvator.tv.norvator.tvapi.details.DetailsAdapter
import base.ItemData
import base.ViewHolderBase
import models.RelatedRowsItem

/**
 * Holds the details page's strip of rows. A tab shows its row through the adapter's row
 * callbacks, and the strip keeps its sideways scroll across rebinds.
 */
class RelatedRowsViewHolder(private val row: FloatingRelatedRow) :
    ViewHolderBase<RelatedRowsItem, DetailsAdapter.DetailsCallback>(row) {

    /**
     * Null when the holder is unbound or its adapter is not a DetailsAdapter; scroll saving and
     * row selection then do nothing.
     */
    private val detailsAdapter: DetailsAdapter?
        get() = bindingAdapter as? DetailsAdapter

    init {
        // Every sideways scroll stores x in the adapter, which outlives this holder, so a rebuilt
        // strip can return to it.
        row.setOnScrollChangeListener { _, scrollX, _, _, _ -> detailsAdapter?.updateXPosition(scrollX) }
    }

    override fun bind(itemData: ItemData<RelatedRowsItem>, callback: DetailsAdapter.DetailsCallback, payloads: MutableList<Bundle>?) {
        // A change of the selection alone only moves the selected tab.
        val selectedKey = payloads?.lastOrNull { it.containsKey(KEY_SELECTED_ROW) }?.getString(KEY_SELECTED_ROW)
        if (selectedKey != null) {
            row.select(selectedKey)
            return
        }
        // A full rebind rebuilds every tab.
        row.setRows(itemData.data.rows, itemData.data.selectedKey, ::selectRow)
        // Posted so the scroll runs after the new tabs are laid out; before that the strip has no
        // width to scroll into.
        detailsAdapter?.xPosition?.let { x -> row.post { row.scrollTo(x, 0) } }
    }

    /** The row whose key or query the tab carries is shown, through its own callback. */
    private fun selectRow(key: String) {
        // The first entry whose key or collection query equals the tab's key is used; no match
        // does nothing.
        detailsAdapter?.allRelatedRows?.entries
            ?.firstOrNull { (detailsRow, _) -> detailsRow.key == key || detailsRow.collectionRow.query == key }
            ?.let { (detailsRow, onSelected) -> onSelected(detailsRow) }
    }

    companion object {
        private const val KEY_SELECTED_ROW = "key_selected_row"

        /**
         * With the same rows, the new selected key; any other change gives an empty Bundle, so
         * the strip is built again.
         */
        fun payloadProvider(): (RelatedRowsItem, RelatedRowsItem) -> Bundle = { old, new ->
            Bundle().apply {
                // Only when the rows are equal and just the key changed. For example, rows equal
                // and "a" becoming "b" gives a Bundle with "b".
                if (old.rows == new.rows && old.selectedKey != new.selectedKey) putString(KEY_SELECTED_ROW, new.selectedKey)
            }
        }
    }
}
