/*
 * Presents a library collection row as a grid of assets that holds at most two grid rows of items.
 * bindRow sizes the grid from the screen width and image type, hands the row to the base class,
 * then subscribes to the view model's state for this row. Unless that row already has a state, it
 * shows placeholders and asks the view model to load the row. Populated states replace the items,
 * trimmed to the grid's capacity, while empty or error states ask the caller to remove the row.
 */
package app.norvator.tv.norvator.tvapi.library.collection

import adapters.AssetAdapter
import amplitude.AmplitudeParams as AmplitudeParamsInterface
import analytics.AssetAmplitudeData
import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.injection2.AssetItemSizeFinder
import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import app.norvator.tv.norvator.model.tvapi.AdapterType
import app.norvator.tv.norvator.model.tvapi.CollectionRow
import app.norvator.tv.norvator.model.tvapi.NextAssetsModel
import app.norvator.tv.norvator.model.tvapi.PlaceholderAsset
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortNav
import app.norvator.tv.norvator.model.tvapi.ShortShort
import app.norvator.tv.norvator.model.tvapi.ViewState
import app.norvator.tv.norvator.model.tvapi.components.LibraryFilterComponent
import app.norvator.tv.norvator.tvapi.AssetActions
import viewmodels.LibraryViewModel
import subtitles.SeriesVodSubtitleProvider
import app.norvator.tv.norvator.tvapi.details.DetailsViewModel

class CollectionRowPresenter(
    private val seriesVodSubtitleProvider: SeriesVodSubtitleProvider,
    context: Context,
) : LibrarySectionView<CollectionRowAdapter, CollectionRow, LibraryViewModel>(
    context,
    AdapterType.GRID,
) {
    private val screenWidth: Int = context.resources.displayMetrics.widthPixels
    /**
     * Used as the span count of the GridLayoutManager, and set by bindRow.
     */
    private var numberOfElementsInColumn: Int = 0
    /**
     * Capacity of the grid, equal to twice numberOfElementsInColumn. It is used for the
     * placeholder count, the load size and the trim on populated data.
     */
    private var numberOfElementsPerCollection: Int = 0

    /**
     * Only sendAssetAnalytics and onShortSelected do anything here; the other overrides are left
     * empty.
     */
    val assetAdapterCallback: AssetAdapter.AssetAdapterCallback = object : AssetAdapter.AssetAdapterCallback {
        override fun onAssetSelected(asset: ShortAsset) {
        }

        override fun onNavAssetSelected(
            navAsset: ShortNav,
            amplitudeParamsInterface: AmplitudeParamsInterface?,
        ) {
        }

        override fun sendAssetAnalytics(asset: ShortAsset, assetAmplitudeData: AssetAmplitudeData) {
            AssetActions.openAsset(context, asset, assetAmplitudeData)
        }

        override fun onPrimaryAction() {
        }

        override fun onShortSelected(
            short: ShortShort,
            amplitudeParamsInterface: AmplitudeParamsInterface?,
        ) {
            // A short can only be opened with the current row's query. If there is no adapter, no
            // row or no query, the tap is ignored.
            adapter?.currentRow()?.query?.let {
                DetailsViewModel.openShort(
                    context,
                    it,
                    short,
                    amplitudeParamsInterface,
                )
            }
        }

        override fun onSecondaryAction() {
        }
    }

    private fun bindPopulatedState(viewState: ViewState.Populated<NextAssetsModel>) {
        adapter?.run {
            setSeriesGrouped(viewState.data.seriesGrouped)
            setPlaylist(viewState.data.playlist)
            setDeletable(viewState.data.deletableType != null)
            // Trims the list to the grid's capacity, so extra assets from the view model are not
            // shown. A shorter list is submitted as it is.
            submitList(viewState.data.assets.take(numberOfElementsPerCollection))
        }
    }

    private fun showPlaceholders(
        curLibraryViewModel: LibraryViewModel?,
        data: CollectionRow,
    ) {
        adapter?.run {
            // Fills the whole grid with placeholder items so its size stays fixed while the row
            // loads.
            submitList(List<ShortAsset>(numberOfElementsPerCollection) { PlaceholderAsset() })
        }
        // Requests exactly as many items as the grid can show.
        curLibraryViewModel?.loadRow(data, numberOfElementsPerCollection)
    }

    private fun observeRowState(
        curLibraryViewModel: LibraryViewModel?,
        data: CollectionRow,
        fragmentViewLifecycleOwner: LifecycleOwner,
        removeRowCallback: (CollectionRow) -> Unit,
    ) {
        // The query is rebuilt from the row, so the LiveData watched here is the same one that
        // hasCachedRowState checks.
        curLibraryViewModel?.getRowData(curLibraryViewModel.queryFor(data))?.observe(
            fragmentViewLifecycleOwner,
        ) { viewState ->
            handleRowState(viewState, removeRowCallback, data)
        }
    }

    private fun hasCachedRowState(
        curLibraryViewModel: LibraryViewModel?,
        assetsQuery: String,
    ): Boolean = curLibraryViewModel?.getRowData(assetsQuery)?.value != null

    private fun handleRowState(
        viewState: ViewState<NextAssetsModel>,
        removeRowCallback: (CollectionRow) -> Unit,
        data: CollectionRow,
    ) {
        // Populated data is bound, and empty or failed rows are removed through the caller's
        // callback. Any other state is ignored and leaves the current items, such as placeholders,
        // in place.
        when (viewState) {
            is ViewState.Populated -> bindPopulatedState(viewState)
            is ViewState.Empty,
            is ViewState.NorvatorError,
            is ViewState.ThrowableError,
            -> removeRowCallback(data)
            else -> Unit
        }
    }

    /**
     * Reads numberOfElementsPerCollection and screenWidth, so it depends on bindRow having set the
     * counts first.
     */
    override fun createAdapter(
        adapterImageType: AdapterImageType,
        showMoreClickListener: ((LibraryFilterComponent) -> Unit)?,
        data: CollectionRow,
        amplitudeParamsInterface: AmplitudeParamsInterface?,
    ): CollectionRowAdapter =
        CollectionRowAdapter(
            assetAdapterCallback,
            adapterImageType,
            AdapterType.GRID,
            AssetItemSizeFinder(adapterImageType, context, screenWidth = screenWidth),
            numberOfElementsPerCollection,
            data,
            seriesVodSubtitleProvider,
            showMoreClickListener,
            amplitudeParamsInterface,
        )

    override fun createLayoutManager(adapterImageType: AdapterImageType): RecyclerView.LayoutManager {
        // Uses the column count worked out in bindRow, for example 5 columns for a given width and
        // image type.
        return GridLayoutManager(context, numberOfElementsInColumn)
    }

    fun bindRow(
        data: CollectionRow,
        imageType: AdapterImageType?,
        curLibraryViewModel: LibraryViewModel,
        fragmentViewLifecycleOwner: LifecycleOwner,
        removeRowCallback: (CollectionRow) -> Unit,
        showMoreClickListener: (LibraryFilterComponent) -> Unit,
        amplitudeParamsInterface: AmplitudeParamsInterface?,
    ) {
        // The explicit argument wins, then the row's own image type, and PORTRAIT_TITLE is the
        // default.
        val resolvedImageType = imageType ?: data.imageType ?: AdapterImageType.PORTRAIT_TITLE
        // These counts are computed before super.bind because createAdapter and
        // createLayoutManager read them.
        numberOfElementsInColumn =
            AssetItemSizeFinder.sizeFor(
                screenWidth,
                resolvedImageType,
            ).toInt()
        // The grid shows two rows of items.
        numberOfElementsPerCollection = (numberOfElementsInColumn * 2)
        super.bind(
            data,
            curLibraryViewModel,
            data.rowTitle,
            resolvedImageType,
            showMoreClickListener,
            amplitudeParamsInterface,
        )
        // Subscribes before the cache check, so a state that already exists reaches handleRowState
        // through the observer.
        observeRowState(curLibraryViewModel, data, fragmentViewLifecycleOwner, removeRowCallback)

        // When a state is already held for this query, placeholders and a new load are skipped.
        // This avoids wiping loaded items and fetching the row again.
        if (hasCachedRowState(curLibraryViewModel, curLibraryViewModel.queryFor(data))) {
            return
        }

        // Only a row with no state so far gets placeholders and a load request.
        showPlaceholders(curLibraryViewModel, data)
    }
}
