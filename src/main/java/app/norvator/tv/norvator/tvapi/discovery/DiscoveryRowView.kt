/*
 * Renders one discovery row: a title view above a horizontal RecyclerView of asset tiles. It
 * injects its fields in init, before any bind. bind makes a new AssetAdapter, swaps the scroll
 * listener, and moves the LiveData observer to the new row's state. It then asks for the first
 * page when the row has no state yet. The state drives the tiles: assets when populated,
 * placeholders while the first load runs, removal otherwise. Binding the last tile asks for the
 * next page. Scroll ends report the focused asset through the removal callback, preferring a
 * position given to selectPosition.
 */
package app.norvator.tv.norvator.tvapi.discovery

import amplitude.AmplitudeParams
import analytics.AssetAmplitudeData
import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import adapters.AssetAdapter
import app.core.TranslationService
import app.injection2.AssetItemSizeFinder
import app.injection2.DiscoveryViewModel
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.R
import app.norvator.tv.norvator.model.tvapi.AdapterType
import app.norvator.tv.norvator.model.tvapi.DiscoveryRow
import app.norvator.tv.norvator.model.tvapi.NextAssetsModel
import app.norvator.tv.norvator.model.tvapi.PlaceholderAsset
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortNav
import app.norvator.tv.norvator.model.tvapi.ShortShort
import app.norvator.tv.norvator.model.tvapi.ViewState
import app.res.ViewIds
import kotlinx.coroutines.flow.StateFlow
import subtitles.SeriesVodSubtitleProvider
import views.ViewUtils
import java.lang.ref.WeakReference
import java.util.Locale

/**
 * One discovery row: its title above a horizontal list of the assets its query loads. The list
 * loads its next page when its last tile is bound; a row that loads nothing removes itself.
 */
class DiscoveryRowView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    /**
     * Filled by injection in init.
     */
    lateinit var preferredLocale: StateFlow<Locale>
    lateinit var seriesVodSubtitle: SeriesVodSubtitleProvider
    lateinit var translator: TranslationService

    private val titleView = TextView(context).apply { setTextAppearance(android.R.style.TextAppearance_Medium) }
    private val recyclerView = RecyclerView(context).apply {
        id = ViewIds.rowRecycler
        // Linear and horizontal by default; setRowCount swaps in a grid.
        layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        // Tiles draw into the padding, so they are not clipped at the edges.
        clipToPadding = false
    }
    /**
     * Replaced on every bind; onRowState and the scroll listener read the current one.
     */
    private var adapter: AssetAdapter? = null

    /** The row state this view follows and its observer; a carousel follows the same state with the same owner. */
    private var followed: Pair<LiveData<ViewState<NextAssetsModel>>, Observer<ViewState<NextAssetsModel>>>? = null
    private var smallSpace = false

    /**
     * The last row bound; only bind sets it.
     */
    var discoveryRow: DiscoveryRow? = null
        private set

    init {
        // Injection runs first, so the lateinit fields are set before bind or bindTitle read them.
        ExApplication.appComponent().inject(this)
        orientation = VERTICAL
        ViewUtils.prepareView(this)
        addView(titleView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(recyclerView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    /** Small-space rows sit closer to the rows around them. */
    fun setSmallSpaceStyle(smallSpace: Boolean) {
        this.smallSpace = smallSpace
        val spacing = resources.getDimensionPixelSize(if (smallSpace) R.dimen.asset_padding else R.dimen.top_spacing)
        // Only the top padding changes; bottom is 0 and the sides stay as they were.
        setPadding(paddingLeft, spacing, paddingRight, 0)
    }

    fun setSmallSpace(smallSpace: Boolean) = setSmallSpaceStyle(smallSpace)

    /** Lays the assets out in [rows] rows that scroll together. */
    fun setRowCount(rows: Int) {
        // GridLayoutManager extends LinearLayoutManager, so the casts in selectPosition and the
        // scroll listener still hold. With rows = 2 the tiles fill two rows.
        recyclerView.layoutManager = GridLayoutManager(context, rows, RecyclerView.HORIZONTAL, false)
    }

    fun bind(
        row: DiscoveryRow,
        viewModel: DiscoveryViewModel,
        lifecycleOwner: LifecycleOwner,
        itemClickListener: WeakReference<DiscoveryRowAdapter.DiscoveryItemClickListener>,
        feedPosition: () -> Int,
        rowCallback: DiscoveryRowAdapter.DiscoveryRowRemovalCallback,
        amplitudeParams: AmplitudeParams?
    ) {
        discoveryRow = row
        bindTitle(row, itemClickListener)
        // A new adapter per bind, so tiles of an earlier row never remain.
        val rowAdapter = AssetAdapter(
            tileCallback(rowCallback),
            AdapterType.ROW,
            AssetItemSizeFinder(row.imageType, context, row.renderType),
            title = row.title,
            seriesVodSubtitleProvider = seriesVodSubtitle,
            renderType = row.renderType,
            internalId = row.internalId,
            hideTitles = row.hideAssetTitle,
            amplitudeParams = amplitudeParams
        )
        // Binding the last tile asks for the next page: with 20 tiles, binding position 19 calls
        // loadMoreAssets.
        rowAdapter.setOnItemBound { position ->
            if (position == rowAdapter.itemCount - 1) viewModel.loadMoreAssets(row.query, false)
        }
        adapter = rowAdapter
        recyclerView.adapter = rowAdapter
        // Cleared first, so rebinding never leaves two listeners reporting one scroll.
        recyclerView.clearOnScrollListeners()
        recyclerView.addOnScrollListener(scrollListener(rowCallback))

        // Can be null; then nothing is observed and followed is cleared.
        val assets = viewModel.getAssetsFor(row.query)
        // Only this view's own earlier observer goes, so a carousel around it keeps following the row.
        followed?.let { (state, observer) -> state.removeObserver(observer) }
        val observer = Observer<ViewState<NextAssetsModel>> { state -> onRowState(row, state, rowCallback) }
        // Kept so the next bind removes exactly this observer.
        followed = assets?.let { it to observer }
        assets?.observe(lifecycleOwner, observer)
        // A row with no state yet has not been asked for its assets.
        if (assets?.value == null) viewModel.loadMoreAssets(row.query, true)
    }

    /** Shows the row's assets again, e.g. after their labels or progress changed. */
    fun refresh() {
        // Redraws the tiles without loading anything.
        adapter?.notifyDataSetChanged()
    }

    /** The tile that [selectPosition] scrolls to, which the scroll's end reports in place of the first fully visible one. */
    private var selectedPosition = RecyclerView.NO_POSITION

    /** Brings the tile at [position] into view, as when a carousel above the row moves to it. */
    fun selectPosition(position: Int) {
        // Positions outside the tiles, or any position with no adapter, are ignored.
        if (position !in 0 until (adapter?.itemCount ?: 0)) return
        val layout = recyclerView.layoutManager as LinearLayoutManager
        // A fully visible tile needs no scroll, and no scroll's end to report it.
        if (position !in layout.findFirstCompletelyVisibleItemPosition()..layout.findLastCompletelyVisibleItemPosition()) selectedPosition = position
        recyclerView.smoothScrollToPosition(position)
    }

    private fun bindTitle(row: DiscoveryRow, itemClickListener: WeakReference<DiscoveryRowAdapter.DiscoveryItemClickListener>) {
        titleView.isVisible = row.isTitleSectionVisible
        // Without label parameters no arguments are passed; the row title is the fallback text.
        titleView.text = translator.translateOrDefault(row.label, *(row.labelParams ?: emptyList()).toTypedArray()) { row.title }
        // The title can take focus and clicks only when the row has a see-all target.
        titleView.isFocusable = row.isMoreConfigured
        titleView.setOnClickListener(
            if (row.isMoreConfigured) ({ itemClickListener.get()?.onSeeAllButtonClick(row) }) else null
        )
    }

    private fun onRowState(row: DiscoveryRow, state: ViewState<NextAssetsModel>, rowCallback: DiscoveryRowAdapter.DiscoveryRowRemovalCallback) {
        // Loading adds 5 placeholders only to an empty list, so tiles already shown stay while the
        // next page loads.
        when (state) {
            is ViewState.Populated -> adapter?.submitAssets(state.data.assets)
            is ViewState.Loading -> if (adapter?.itemCount == 0) adapter?.submitAssets(List(PLACEHOLDER_COUNT) { PlaceholderAsset() })
            // A row that cannot show anything leaves the page, unless it is meant to stay empty.
            else -> if (!row.showWhenEmpty) rowCallback.onRemoveRow(row)
        }
    }

    /**
     * Forwards tile clicks to the row callback unchanged.
     */
    private fun tileCallback(rowCallback: DiscoveryRowAdapter.DiscoveryRowRemovalCallback) = object : AssetAdapter.AssetAdapterCallback {
        override fun onAssetClick(asset: ShortAsset, assetAmplitudeData: AssetAmplitudeData) =
            rowCallback.onRowSelected(asset, assetAmplitudeData)

        override fun onNavClick(navAsset: ShortNav, amplitudeParamsInterface: AmplitudeParams?) =
            rowCallback.onNavClick(navAsset, amplitudeParamsInterface)

        override fun onShortClicked(short: ShortShort, amplitudeParams: AmplitudeParams?) =
            rowCallback.onShortClick(short, amplitudeParams)
    }

    private fun scrollListener(rowCallback: DiscoveryRowAdapter.DiscoveryRowRemovalCallback) = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            // Reacts only when a scroll comes to rest.
            if (newState != RecyclerView.SCROLL_STATE_IDLE) return
            rowCallback.onScrollIdle()
            // A position stored by selectPosition wins over the first fully visible tile.
            val position = selectedPosition.takeIf { it != RecyclerView.NO_POSITION }
                ?: (recyclerView.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition()
            // Reset so the next scroll by hand reports the first fully visible tile.
            selectedPosition = RecyclerView.NO_POSITION
            val rowAdapter = adapter ?: return
            // The first visible position can be NO_POSITION (-1); out-of-range positions report
            // nothing.
            if (position in 0 until rowAdapter.itemCount) {
                val asset = rowAdapter.getAsset(position)
                rowCallback.onAssetFocused(asset)
                rowCallback.onScrolledTo(asset, position)
            }
        }
    }

    private companion object {
        /**
         * How many placeholder tiles an empty row shows while loading.
         */
        const val PLACEHOLDER_COUNT = 5
    }
}
