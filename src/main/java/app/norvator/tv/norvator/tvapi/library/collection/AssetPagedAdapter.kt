/*
 * A grid of paged assets with an optional footer after the last asset. The footer is present while
 * a page loads or while an error message is set. The footer's position equals the number of paged
 * items, and getItemCount, getItemViewType and onBindViewHolder all treat that position as the
 * footer. setLoading and setErrorMessage remember whether a footer existed before the change, and
 * updateFooter sends the matching insert, remove or change. Positions whose item is not loaded
 * bind a shared placeholder asset.
 */
package app.norvator.tv.norvator.tvapi.library.collection

import adapters.AssetAdapter
import adapters.AssetHolders
import adapters.AssetViewHolder
import adapters.FooterHolder
import adapters.TileAdapter
import amplitude.AmplitudeParams
import android.os.Bundle
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.injection2.AssetItemSizeFinder
import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import app.norvator.tv.norvator.model.tvapi.AdapterType
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import subtitles.SeriesVodSubtitleProvider

/**
 * A paged grid of assets. While a page loads its end shows a spinner, and after a failed load the
 * error, which can be clicked. Tiles are redrawn whenever [assetEventAction] fires.
 */
class AssetPagedAdapter(
    private val callback: AssetAdapter.AssetAdapterCallback,
    private val imageType: AdapterImageType,
    private val adapterType: AdapterType,
    private val assetItemSizeFinder: AssetItemSizeFinder,
    private val amplitudeParams: AmplitudeParams? = null,
    private val seriesVodSubtitleProvider: SeriesVodSubtitleProvider? = null,
    assetEventAction: Flow<Unit>? = null,
    viewLifecycleOwner: LifecycleOwner? = null
) : PagedListAdapter<ShortAsset, RecyclerView.ViewHolder>(DIFF), TileAdapter {

    /**
     * When loading is true the footer shows a spinner, whatever errorMessage holds.
     */
    private var loading = false
    private var errorMessage: String? = null
    private var deletable = false

    init {
        if (assetEventAction != null && viewLifecycleOwner != null) {
            // Only when both are given. Each emission redraws every row, and collecting goes on
            // until the owner's lifecycle scope is cancelled.
            viewLifecycleOwner.lifecycleScope.launch { assetEventAction.collect { notifyDataSetChanged() } }
        }
    }

    private val hasFooter: Boolean
        get() = loading || errorMessage != null

    fun setLoading(loading: Boolean) {
        // Repeating the same value does nothing, so onLoadingFinished fires only on a change from
        // true to false.
        if (this.loading == loading) return
        val hadFooter = hasFooter
        this.loading = loading
        // Starting a load drops the last error, so the footer shows only the spinner.
        if (loading) errorMessage = null
        updateFooter(hadFooter)
        if (!loading) callback.onLoadingFinished()
    }

    fun setLoadingState(loading: Boolean) = setLoading(loading)

    fun setErrorMessage(message: String?) {
        val hadFooter = hasFooter
        // The message is not compared with the old one. Setting a message while a footer already
        // exists notifies a change, and during a load the rebound footer still shows the spinner.
        errorMessage = message
        updateFooter(hadFooter)
    }

    fun showError(message: String?) = setErrorMessage(message)

    fun setDeletable(deletable: Boolean) {
        this.deletable = deletable
    }

    /** Reminders can be set on the grid's assets, which makes them deletable from it. */
    fun setReminderVisible(visible: Boolean) = setDeletable(visible)

    override fun isDeletable() = deletable

    override fun rowTitle(): String? = null

    override fun subtitleFor(asset: ShortAsset): String? = seriesVodSubtitleProvider?.subtitleFor(asset)

    override fun analyticsParams(): AmplitudeParams? = amplitudeParams

    private fun updateFooter(hadFooter: Boolean) {
        // The footer sits just after the paged items, e.g. with 40 assets it is at position 40.
        val footerPosition = super.getItemCount()
        when {
            // The footer went away, e.g. a load finished with no error. The footer appeared, e.g.
            // a load started. The footer stayed but its content may differ.
            hadFooter && !hasFooter -> notifyItemRemoved(footerPosition)
            !hadFooter && hasFooter -> notifyItemInserted(footerPosition)
            hasFooter -> notifyItemChanged(footerPosition)
        }
    }

    override fun getItemCount() = super.getItemCount() + if (hasFooter) 1 else 0

    override fun getItemViewType(position: Int): Int {
        // super.getItemCount counts only paged items, so this position can only be the footer.
        if (position == super.getItemCount()) return FooterHolder.VIEW_TYPE
        // getItem is null for a position whose asset is not loaded yet. The placeholder's view
        // type is used there, so the holder created can still bind it.
        return getItem(position)?.let { AssetHolders.viewTypeOf(it, imageType) } ?: AssetHolders.viewTypeOf(PLACEHOLDER, imageType)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == FooterHolder.VIEW_TYPE) FooterHolder(parent)
        else AssetHolders.create(parent, viewType, adapterType, null, null, null).also {
            // Every asset tile gets the same width from the size finder, whatever its view type.
            it.itemView.layoutParams.width = assetItemSizeFinder.itemWidth()
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is FooterHolder ->
                if (loading) holder.showLoading() else holder.showText(errorMessage) { callback.onFooterClick() }
            is AssetViewHolder -> holder.bind(getItem(position) ?: PLACEHOLDER, callback, mutableListOf<Bundle>())
        }
    }

    private companion object {
        val PLACEHOLDER = app.norvator.tv.norvator.model.tvapi.PlaceholderAsset()

        val DIFF = object : DiffUtil.ItemCallback<ShortAsset>() {
            // The same id means the same tile; data-class equality then decides whether that tile
            // needs redrawing.
            override fun areItemsTheSame(oldItem: ShortAsset, newItem: ShortAsset) = oldItem.id == newItem.id

            override fun areContentsTheSame(oldItem: ShortAsset, newItem: ShortAsset) = oldItem == newItem
        }
    }
}
