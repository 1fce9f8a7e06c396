/*
 * Shows at most maxItems assets of a library collection row; the title is the row's rowTitle,
 * falling back to its title. Once the row shows maxItems assets, a click on the assets_title view
 * beside the list builds a LibraryFilterComponent from the row and hands it to
 * showMoreClickListener.
 */
package app.norvator.tv.norvator.tvapi.library.collection

import adapters.AssetAdapter
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.R
import amplitude.AmplitudeParams
import app.injection2.AssetItemSizeFinder
import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import app.norvator.tv.norvator.model.tvapi.AdapterType
import app.norvator.tv.norvator.model.tvapi.CollectionRow
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.components.LibraryFilterComponent
import subtitles.SeriesVodSubtitleProvider

/**
 * The first [maxItems] assets of a library collection row. When the row fills them, its title
 * opens the whole collection through [showMoreClickListener].
 */
class CollectionRowAdapter(
    callback: AssetAdapterCallback,
    imageType: AdapterImageType,
    adapterType: AdapterType,
    sizeFinder: AssetItemSizeFinder,
    private val maxItems: Int,
    private val row: CollectionRow,
    seriesVodSubtitleProvider: SeriesVodSubtitleProvider,
    private val showMoreClickListener: ((LibraryFilterComponent) -> Unit)?,
    amplitudeParams: AmplitudeParams?
) : AssetAdapter(
    callback,
    adapterType,
    sizeFinder,
    title = row.rowTitle ?: row.title,
    seriesVodSubtitleProvider = seriesVodSubtitleProvider,
    amplitudeParams = amplitudeParams
) {

    fun currentRow(): CollectionRow = row

    /**
     * The list is cut before it is shown, e.g. with maxItems 10, a list of 25 assets shows the
     * first 10.
     */
    fun submitList(assets: List<ShortAsset>) = submitAssets(assets.take(maxItems))

    /** Whether the row holds more than it shows. */
    fun hasMore(): Boolean = itemCount >= maxItems

    /** The title of the section showing the row opens the whole collection. */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        (recyclerView.parent as? View)?.findViewById<View>(R.id.assets_title)?.setOnClickListener { if (hasMore()) showMore() }
    }

    /** Opens the whole collection of the row. */
    fun showMore() {
        // Does nothing when no listener was given.
        showMoreClickListener?.invoke(LibraryFilterComponent(row.title, row.rowTitle, row.query, row.queryParams, imageType))
    }
}
