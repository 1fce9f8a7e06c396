/*
 * Bundles what a discovery row holder binds. That is the row itself, the page's view model and
 * lifecycle owner, weak click listener, removal callback, position and optional image type. The
 * extra getters expose the same fields under other names. query and count let a holder read its
 * row's loaded assets from the view model, whether the row is a plain row or a title row.
 */
package app.norvator.tv.norvator.tvapi.discovery

import androidx.lifecycle.LifecycleOwner
import app.injection2.DiscoveryViewModel
import app.norvator.tv.norvator.model.discovery.DiscoveryTitleRow
import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import app.norvator.tv.norvator.model.tvapi.DiscoveryRow
import app.norvator.tv.norvator.model.tvapi.ViewState
import java.lang.ref.WeakReference

/**
 * What a discovery row's holder binds: the row (or the page's title row), the page's view model
 * and lifecycle, where clicks and removals go, and the row's place in the feed.
 */
data class DiscoveryRowData<T>(
    val row: T?,
    val viewModel: DiscoveryViewModel,
    val lifecycleOwner: LifecycleOwner,
    val itemClickListener: WeakReference<DiscoveryRowAdapter.DiscoveryItemClickListener>,
    val callback: DiscoveryRowAdapter.DiscoveryRowRemovalCallback,
    val position: Int,
    val imageType: AdapterImageType? = null
) {
    /**
     * Same value as row.
     */
    val item: T?
        get() = row

    /**
     * Same reference as itemClickListener.
     */
    val rowCallback: WeakReference<DiscoveryRowAdapter.DiscoveryItemClickListener>
        get() = itemClickListener

    /**
     * Same object as callback.
     */
    val onRemoveRow: DiscoveryRowAdapter.DiscoveryRowRemovalCallback
        get() = callback

    /** The query that fills the row; a title row is filled by its first row. */
    val query: String?
        get() = when (val value = row) {
            is DiscoveryRow -> value.query
            is DiscoveryTitleRow -> value.firstRow.query
            else -> null
        }

    /** How many assets the row has loaded so far. */
    fun count(): Int {
        // Without a query, or with no Populated state, the count is 0; a row still Loading counts
        // 0.
        val state = query?.let { viewModel.getAssetsFor(it)?.value }
        return (state as? ViewState.Populated)?.data?.assets?.size ?: 0
    }
}
