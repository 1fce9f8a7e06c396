/*
 * Feeds a RecyclerView with asset tiles. submitAssets replaces the whole list, and AssetHolders
 * chooses each tile's layout and holder class. Each bind hands the asset and the callback to the
 * holder, then reports the position to onItemBound. The adapter also implements the tile-facing
 * interfaces, so a holder reads the row title, subtitle, analytics, title flag and deletability
 * through its bindingAdapter. AssetAdapterCallback chains each event through alias methods, so a
 * screen catches an event by overriding any link in its chain; Callback is the separate contract
 * of a discovery row.
 */
package adapters

import amplitude.AmplitudeParams
import analytics.AssetAmplitudeData
import android.os.Bundle
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.injection2.AssetItemSizeFinder
import app.norvator.tv.norvator.common.ui.tv.ProgramView
import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import app.norvator.tv.norvator.model.tvapi.AdapterType
import app.norvator.tv.norvator.model.tvapi.RenderType
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortNav
import app.norvator.tv.norvator.model.tvapi.ShortShort
import subtitles.SeriesVodSubtitleProvider

/**
 * The tiles of one asset row or grid. Tiles are sized by [sizeFinder]; [title], [renderType] and
 * [internalId] describe the row to the tiles' analytics.
 */
open class AssetAdapter(
    private val callback: AssetAdapterCallback,
    private val adapterType: AdapterType,
    private val sizeFinder: AssetItemSizeFinder,
    val title: String? = null,
    private val seriesVodSubtitleProvider: SeriesVodSubtitleProvider? = null,
    private val renderType: RenderType? = null,
    private val internalId: String? = null,
    private val hideTitles: Boolean = false,
    private val amplitudeParams: AmplitudeParams? = null
) : RecyclerView.Adapter<AssetViewHolder>(), TileSizeAdapter, FlagAdapter, TileAdapter {

    /**
     * The backing list. submitAssets replaces it whole, and getItemId, getItemViewType and binding
     * read it by position.
     */
    private val assets = ArrayList<ShortAsset>()
    /**
     * Stored here and returned by its getter; nothing else in this class reads it.
     */
    private var isSeriesGrouped = false
    private var currentPlaylist: String? = null
    private var isDeletable = false
    /**
     * Null until setOnItemBound is called; it then runs after every bind, including rebinds that
     * carry payloads.
     */
    private var onItemBound: ((Int) -> Unit)? = null

    init {
        // Tiles are known by their assets' ids: when assets are submitted again, a focused tile keeps
        // the focus, and the focus of a placeholder they replace goes to the first tile.
        setHasStableIds(true)
    }

    /**
     * Read from sizeFinder on each access, so view types and tileHeight follow its current image
     * type.
     */
    val imageType: AdapterImageType
        get() = sizeFinder.imageType

    /** Whether the row lists whole series rather than single episodes. */
    fun setSeriesGrouped(seriesGrouped: Boolean) {
        isSeriesGrouped = seriesGrouped
    }

    fun isSeriesGrouped() = isSeriesGrouped

    /** The playlist the row's assets play in, if any. */
    fun setPlaylist(playlist: String?) {
        currentPlaylist = playlist
    }

    fun getPlaylist() = currentPlaylist

    /** Whether the user can delete the row's assets, such as recordings or bookmarks. */
    fun setDeletable(deletable: Boolean) {
        isDeletable = deletable
    }

    /**
     * Implements TileAdapter; holders only give a long-press options action when this is true.
     */
    override fun isDeletable() = isDeletable

    /** Called with each position as it is bound, so a row can load its next page at the end. */
    fun setOnItemBound(listener: (Int) -> Unit) {
        onItemBound = listener
    }

    /**
     * Copies the elements of the list, so later changes to the caller's list do not reach the
     * adapter; an empty list clears the row.
     */
    fun submitAssets(list: List<ShortAsset>) {
        assets.clear()
        assets.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Throws IndexOutOfBoundsException when the position is outside 0 until itemCount.
     */
    fun getAsset(position: Int): ShortAsset = assets[position]

    /**
     * Returns the live backing list typed as read-only, so it changes when assets are submitted
     * again.
     */
    fun getAssets(): List<ShortAsset> = assets

    override fun rowTitle() = title

    override fun analyticsParams(): AmplitudeParams? = amplitudeParams

    /**
     * Null when no provider was given; the holder then keeps the subtitle view hidden.
     */
    override fun subtitleFor(asset: ShortAsset): String? = seriesVodSubtitleProvider?.subtitleFor(asset)

    /**
     * Recomputed from sizeFinder on every read.
     */
    override val tileWidth: Int
        get() = sizeFinder.itemWidth()

    /**
     * Integer arithmetic truncates. With a width of 320, a landscape tile is 320*9/16 = 180 high,
     * and a portrait tile is 320*3/2 = 480 high.
     */
    override fun tileHeight(): Int = if (imageType == AdapterImageType.LANDSCAPE) tileWidth * 9 / 16 else tileWidth * 3 / 2

    /**
     * With hideTitles set, holders hide their title views.
     */
    override fun isTitleSuppressed() = hideTitles

    override fun getItemCount() = assets.size

    /**
     * The stable id is the hash code of the asset's id widened to Long, so the same asset keeps
     * its id across submissions.
     */
    override fun getItemId(position: Int) = assets[position].id.hashCode().toLong()

    /**
     * The view type is a layout resource id, chosen from the asset's kind and the current image
     * type.
     */
    override fun getItemViewType(position: Int) = AssetHolders.viewTypeOf(assets[position], imageType)

    /**
     * Navigation layouts get a NavAssetViewHolder, which alone receives the row title, render type
     * and internal id; other layouts get a plain AssetViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AssetViewHolder =
        AssetHolders.create(parent, viewType, adapterType, title, renderType, internalId).also {
            // Override the width set by the layout; a grid's columns size its tiles themselves.
            if (adapterType == AdapterType.ROW) it.itemView.layoutParams.width = sizeFinder.itemWidth()
        }

    /**
     * Forwards with an empty payload list, so both bind paths run the same code.
     */
    override fun onBindViewHolder(holder: AssetViewHolder, position: Int) =
        onBindViewHolder(holder, position, mutableListOf())

    override fun onBindViewHolder(holder: AssetViewHolder, position: Int, payloads: MutableList<Any>) {
        // Only Bundle payloads reach the holder; payloads of any other type are dropped.
        holder.bind(assets[position], callback, payloads.filterIsInstance<Bundle>().toMutableList())
        // Runs after the holder is bound, so a listener that loads more pages sees the tile
        // already filled.
        onItemBound?.invoke(position)
    }

    /**
     * What the tiles of an asset list report. Screens name the same events differently, so each event
     * has one name the tiles call first and hands on to its other names; a screen overrides whichever
     * name it uses.
     */
    interface AssetAdapterCallback {
        /** A tile was chosen. */
        fun onAssetSelected(asset: ShortAsset) = onAssetClick(asset)

        /**
         * End of the plain selection chain, and a no-op by default.
         */
        fun onAssetClick(asset: ShortAsset) {}

        /** A navigation tile was chosen; [tracker] carries its row's analytics. */
        fun onAssetSelected(asset: ShortAsset, tracker: AmplitudeParams?) {
            // Navigation tiles go down the navigation chain with the tracker. Other assets fall
            // back to the one-argument selection, which drops the tracker.
            if (asset is ShortNav) onNavAssetClick(asset, tracker) else onAssetSelected(asset)
        }

        /** The chosen tile's asset is to be opened, with the analytics of where it was chosen. */
        fun onAssetClick(asset: ShortAsset, assetAmplitudeData: AssetAmplitudeData) = sendAssetAnalytics(asset, assetAmplitudeData)

        /**
         * The chain runs onAssetClick, sendAssetAnalytics, onAssetAmplitude, then onAssetTracked.
         * An override that does not call super stops the links after it.
         */
        fun sendAssetAnalytics(asset: ShortAsset, assetAmplitudeData: AssetAmplitudeData) = onAssetAmplitude(asset, assetAmplitudeData)

        fun onAssetAmplitude(asset: ShortAsset, assetAmplitudeData: AssetAmplitudeData) = onAssetTracked(asset, assetAmplitudeData)

        /**
         * End of the analytics chain, and a no-op by default.
         */
        fun onAssetTracked(asset: ShortAsset, assetAmplitudeData: AssetAmplitudeData) {}

        /** A navigation tile is to be followed. */
        fun onNavAssetClick(navAsset: ShortNav, amplitudeParams: AmplitudeParams?) = onNavAssetSelected(navAsset, amplitudeParams)

        /**
         * The navigation chain runs onNavAssetClick, onNavAssetSelected, onNavAssetClicked, then
         * onNavClick.
         */
        fun onNavAssetSelected(navAsset: ShortNav, amplitudeParams: AmplitudeParams?) = onNavAssetClicked(navAsset, amplitudeParams)

        fun onNavAssetClicked(navAsset: ShortNav, amplitudeParams: AmplitudeParams?) = onNavClick(navAsset, amplitudeParams)

        /**
         * End of the navigation chain, and a no-op by default.
         */
        fun onNavClick(navAsset: ShortNav, amplitudeParamsInterface: AmplitudeParams?) {}

        /** A short is to be played. */
        fun onShortClick(short: ShortShort, amplitudeParams: AmplitudeParams?) = onShortSelected(short, amplitudeParams)

        /**
         * The chain runs onShortClick, onShortSelected, then the no-op onShortClicked.
         */
        fun onShortSelected(short: ShortShort, amplitudeParams: AmplitudeParams?) = onShortClicked(short, amplitudeParams)

        fun onShortClicked(short: ShortShort, amplitudeParams: AmplitudeParams?) {}

        /** A tile was long-pressed for its options. */
        fun onAssetOptionsClick(asset: ShortAsset) {}

        /**
         * These actions have empty defaults, so a screen overrides only those it uses.
         */
        fun onPrimaryAction() {}

        fun onSecondaryAction() {}

        fun onHeaderClick() {}

        fun onEmptyClick() {}

        /** The footer of a paged list, which shows its loading error, was clicked. */
        fun onFooterClick() {}

        fun onLoadMore() {}

        /** A paged list finished loading a page. */
        fun onLoadingFinished() {}
    }

    /**
     * What a discovery row reports to the page that shows it.
     */
    interface Callback {
        fun onAssetFocused(asset: ShortAsset)

        fun onNavClick(navAsset: ShortNav, amplitudeParamsInterface: AmplitudeParams?)

        fun onAction()

        /** The asset is to be opened. */
        fun onRowSelected(asset: ShortAsset, assetAmplitudeData: AssetAmplitudeData)

        /** The row scrolled to the asset at [position]. */
        fun onScrolledTo(asset: ShortAsset, position: Int)

        /** The row's progress view for the carousel, or null when the row no longer shows one. */
        fun onProgressViewChanged(programView: ProgramView?)

        /** The short is to be played. */
        fun onShortClick(short: ShortShort, amplitudeParamsInterface: AmplitudeParams?)

        fun onScrollIdle()
    }
}
