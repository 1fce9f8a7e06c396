/*
 * Shows one details-page row of assets as a grid RecyclerView, with a text view shown in its place
 * when the list is empty. bind picks a render type, builds a grid layout manager sized by
 * AssetItemSizeFinder, and either creates a fresh AssetAdapter or applies payload updates to the
 * existing one. Each bound item is checked, so binding the last item asks the row callback for the
 * next page. An isLoading flag guards that request and is cleared only through the clearLoading
 * function handed to the callback.
 */
package app.download.osd

import amplitude.AmplitudeParams
import analytics.AssetAmplitudeData
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.TranslationService
import app.injection2.AssetItemSizeFinder
import app.res.ResourceLayouts
import app.res.ViewIds
import app.norvator.tv.norvator.model.tvapi.AdapterType
import app.norvator.tv.norvator.model.tvapi.DetailsAssetRow
import app.norvator.tv.norvator.model.tvapi.NextAssetsModel
import app.norvator.tv.norvator.model.tvapi.RenderType
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortNav
import app.norvator.tv.norvator.model.tvapi.ShortShort
import app.norvator.tv.norvator.model.tvapi.ShortTrailer
import app.norvator.tv.norvator.tvapi.details.DetailsAdapter
import adapters.AssetAdapter
import metrics.gridHorizontalSpacing
import metrics.gridVerticalSpacing
import decoration.SpacingDecoration
import spacing.spacingFor
import subtitles.SeriesVodSubtitleProvider
import tv.norvator.norvator_components.Dimens
import views.applyDefaults

class AssetRowView(
    private val translator: TranslationService,
    private val seriesVodSubtitleProvider: SeriesVodSubtitleProvider,
    private val adapterCallback: DetailsAdapter.DetailsCallback,
    context: Context
) : ConstraintLayout(context) {

    /**
     * Nullable because findViewById may find no such view in the inflated layout, and every use
     * goes through a null-safe call.
     */
    private val sectionAssets: RecyclerView?
    private val emptyView: TextView?
    private lateinit var adapter: AssetAdapter

    /**
     * Replaced on every bind, so adapter clicks always reach the callback from the latest bind.
     */
    private var callback: AssetRowCallback? = null
    /**
     * Becomes true when a next-page request starts and becomes false only when the loader calls
     * clearLoading. While it is true, binding the last item again sends no second request.
     */
    private var isLoading: Boolean = false

    /**
     * Forwards adapter events. Only asset clicks, option clicks and tracking do anything; nav,
     * short, header and footer events are ignored.
     */
    private val assetAdapterCallback = object : AssetAdapter.AssetAdapterCallback {
        override fun onAssetClick(asset: ShortAsset) {
            callback?.onAssetClick(asset)
        }

        override fun onAssetOptionsClick(asset: ShortAsset) {
            callback?.onAssetOptionsClick(asset)
        }

        override fun onNavClick(navAsset: ShortNav, amplitudeParamsInterface: AmplitudeParams?) {
        }

        override fun onAssetTracked(asset: ShortAsset, assetAmplitudeData: AssetAmplitudeData) {
            // Tracking goes to the details callback given to the constructor, not to the row
            // callback from bind.
            adapterCallback.openAssetDetails(asset)
        }

        override fun onHeaderClick() {
        }

        override fun onShortClick(short: ShortShort, amplitudeParamsInterface: AmplitudeParams?) {
        }

        override fun onFooterClick() {
        }
    }

    init {
        View.inflate(context, ResourceLayouts.viewAssetRow, this).applyDefaults()
        val vertPadding: Int = context.resources.getDimensionPixelSize(Dimens.rowBottomPadding)
        // Only the bottom padding is replaced; the other three sides keep their current values.
        setPadding(paddingLeft, paddingTop, paddingRight, vertPadding)

        findViewById<LinearLayout>(
            ViewIds.sectionHeader
        )?.isVisible = false
        emptyView = findViewById<TextView>(
            ViewIds.emptyView
        )?.apply {
            // The empty-state message is set once here and is not refreshed on later binds.
            text = translator.translateArgs("sg.ui.error.no_content")
        }

        sectionAssets = findViewById<RecyclerView>(
            ViewIds.sectionAssets
        )?.apply {
            addItemDecoration(
                SpacingDecoration(
                    context.gridHorizontalSpacing(),
                    context.gridVerticalSpacing(),
                    spacing = context.spacingFor(),
                    recyclerView = this
                )
            )
            setHasFixedSize(true)
            // The grid does not take part in nested scrolling with its parent.
            isNestedScrollingEnabled = false
        }
    }

    fun bind(rowData: DetailsAssetRow, callback: AssetRowCallback, payloads: List<Bundle>?) {
        this.callback = callback
        // If the first asset is a ShortTrailer, the type is FullPoster. If the first asset is
        // regular but the row is an expert-mode query, it is also FullPoster. Otherwise it is
        // Regular. An empty list gives null from firstOrNull, so it never counts as a trailer.
        val renderType: RenderType =
            when {
                rowData.nextAssetsModel.assets.firstOrNull() is ShortTrailer -> RenderType.FullPoster
                rowData.isExpertModeQuery -> RenderType.FullPoster
                else -> RenderType.Regular
            }
        val imageType = rowData.imageType
        val context = context
        val sizeFinder = AssetItemSizeFinder(
            imageType,
            context,
            renderType,
            spanCount = callback.spanCount
        )
        // A new GridLayoutManager is set on every bind, with its span count taken from the size
        // finder.
        sectionAssets?.layoutManager =
            GridLayoutManager(getContext(), sizeFinder.spanCount().toInt())
        // A non-empty payload list means a partial update, so the old adapter is kept and only its
        // assets change. Otherwise a new adapter is built and attached.
        if (!payloads.isNullOrEmpty()) {
            updateFromPayloads(payloads)
        } else {
            adapter = AssetAdapter(
                assetAdapterCallback,
                AdapterType.GRID,
                sizeFinder = sizeFinder,
                title = rowData.title,
                seriesVodSubtitleProvider = seriesVodSubtitleProvider,
                renderType = renderType
            ).apply {
                setSeriesGrouped(rowData.nextAssetsModel.seriesGrouped)
                setPlaylist(rowData.nextAssetsModel.playlist)
                setDeletable(rowData.nextAssetsModel.deletableType != null)
            }
            sectionAssets?.adapter = adapter
            updateAssets(rowData.nextAssetsModel.assets)
        }
        // Set again on every bind so the listener captures the current rowData and callback.
        adapter.setOnItemBound { position: Int -> requestMoreOnLastItem(rowData, callback, position) }
    }

    private fun requestMoreOnLastItem(
        row: DetailsAssetRow,
        callback: AssetRowCallback,
        position: Int
    ) {
        // With 20 assets, lastIndex is 19. Binding position 19 with no load running and a non-null
        // nextAsset starts a load. With a null nextAsset nothing happens, and isLoading stays
        // false.
        if (position == row.nextAssetsModel.assets.lastIndex && !isLoading) {
            if (row.nextAssetsModel.nextAsset != null) {
                isLoading = true
                callback.loadNextRelated(row, ::clearLoading)
            }
        }
    }

    private fun clearLoading() {
        isLoading = false
    }

    private fun updateFromPayloads(payloads: List<Bundle>) {
        for (bundle in payloads) {
            // Only bundles holding key_next_assets count. Each one is submitted in turn, so the
            // last such bundle decides the shown assets.
            if (bundle["key_next_assets"] != null) {
                updateAssets((bundle.get("key_next_assets") as NextAssetsModel).assets)
            }
        }
    }

    private fun updateAssets(assets: List<ShortAsset>) {
        // The two views are toggled in opposite directions: an empty list hides the grid and shows
        // the message.
        sectionAssets?.isVisible = assets.isNotEmpty()
        emptyView?.isVisible = assets.isEmpty()
        adapter.submitAssets(assets)
    }

    fun setViewPool(viewPool: RecyclerView.RecycledViewPool) {
        // Lets several rows share one recycled view pool.
        sectionAssets?.setRecycledViewPool(viewPool)
    }

    interface AssetRowCallback {
        fun onAssetClick(shortAsset: ShortAsset)
        fun onAssetOptionsClick(shortAsset: ShortAsset)
        fun loadNextRelated(detailsAssetRow: DetailsAssetRow, doAfterLoad: () -> Unit = {})
        /**
         * Passed to AssetItemSizeFinder, which produces the grid's span count.
         */
        val spanCount: Int
    }
}
