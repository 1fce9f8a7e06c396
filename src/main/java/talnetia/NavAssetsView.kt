/*
 * Shows one collection query as a paged grid with a progress bar and an empty message. bind takes
 * a ViewModel from the given store owner, starts collecting deletable-type changes and passes the
 * row's query to loadQuery. loadQuery applies the filter, sets the ViewModel's listeners and
 * observes loading events and view states. Each loading event observes the paged list again, and
 * the first non-empty page builds the adapter and grid. A deletable change can call loadQuery
 * again, so the loading and paged-list observers are removed before they are added again. Clicks
 * come back through assetAdapterCallback.
 */
package talnetia

import amplitude.AmplitudeParams
import android.content.Context
import android.util.Log
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.core.widget.ContentLoadingProgressBar
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.paging.PagedList
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import app.norvator.tv.norvator.model.tvapi.AdapterType
import app.norvator.tv.norvator.model.tvapi.CollectionRow
import app.norvator.tv.norvator.model.tvapi.DeletableType
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortNav
import app.norvator.tv.norvator.model.tvapi.ShortShort
import app.norvator.tv.norvator.model.tvapi.ViewState
import app.norvator.tv.norvator.model.tvapi.components.LibraryFilterComponent
import app.norvator.tv.norvator.model.tvapi.getDeletableTypeForReminder
import app.norvator.tv.norvator.tvapi.AssetActions
import app.norvator.tv.norvator.tvapi.library.collection.AssetPagedAdapter
import app.norvator.tv.norvator.tvapi.library.collection.CollectionViewModel
import adapters.AssetAdapter
import analytics.AssetAmplitudeData
import decoration.SpacingDecoration
import decoration.getDensity
import extensions.getHorizontalSpacing
import extensions.getVerticalSpacing
import extensions.openShortNav
import app.injection2.AssetItemSizeFinder
import javax.inject.Inject
import kotlinx.coroutines.launch
import pagedlist.getAdapterImageType
import res.R
import subtitles.SeriesVodSubtitleProvider
import app.core.TranslationService
import lifecycle.lifecycleScope
import views.applyDefaults

class NavAssetsView(context: Context) : FrameLayout(context) {

    companion object {
        /**
         * Tag for the warnings logged for error view states.
         */
        private const val TAG = "NavAssetsView"
    }

    /**
     * Set by the field injection at the start of init; reading either field before that throws.
     */
    @Inject lateinit var translator: TranslationService
    @Inject lateinit var seriesVodSubtitleProvider: SeriesVodSubtitleProvider

    /**
     * These three are assigned in init from views of the inflated layout and are never replaced.
     */
    private var recyclerView: RecyclerView
    private var progressBar: ContentLoadingProgressBar
    private var emptyView: TextView

    /**
     * Set in bind; every listener, map and observer below goes through it.
     */
    private lateinit var collectionViewModel: CollectionViewModel
    /**
     * Null until the first non-empty page arrives; calls made through it before then do nothing.
     */
    private var pagedAdapter: AssetPagedAdapter? = null

    /**
     * Set in bind and used both to observe and to remove observers, so only this owner's observers
     * are cleared.
     */
    private lateinit var lifecycleOwner: LifecycleOwner
    /**
     * Rebuilt on each bind; its query gates loading, deletable reloads and short clicks.
     */
    private lateinit var filterComponent: LibraryFilterComponent

    init {
        // Injection has to run first, because the translator is used below to set the empty-view
        // text.
        ExApplication.appComponent.inject(this@NavAssetsView)

        // Inflating with this frame as root adds the layout's views as its children before they
        // are looked up.
        inflate(context, R.layout.nav_assets_view, this)
        applyDefaults()

        progressBar = findViewById(R.id.progress_bar)
        recyclerView = findViewById(R.id.recycler_view)
        emptyView = findViewById<TextView>(R.id.empty_view).apply {
            text = translator.translateArgs("sg.ui.library.no_data")
        }
    }

    fun bind(
        collectionRow: CollectionRow,
        imageType: AdapterImageType?,
        viewModelStoreOwner: ViewModelStoreOwner,
        lifecycleOwner: LifecycleOwner,
        amplitudeParamsInterface: AmplitudeParams?
    ) {
        // Stored first, because loadQuery observes with it.
        this.lifecycleOwner = lifecycleOwner
        // The ViewModel is scoped to viewModelStoreOwner, so views bound with the same owner share
        // one instance along with its listeners and maps.
        this.collectionViewModel = ViewModelProvider(viewModelStoreOwner, ExApplication.viewModelFactory).get(CollectionViewModel::class.java)

        // This starts before the query check, so collection runs even for rows without a query.
        // onDeletableChanged then returns early.
        fun collectDeletableTypes() = lifecycleScope().launch {
            // Runs until the view's lifecycle scope is cancelled, and each emitted type is checked
            // against the current filter's query.
            collectionViewModel.deletableChanges.collect { onDeletableChanged(it, amplitudeParamsInterface) }
        }

        collectDeletableTypes()

        filterComponent = with(collectionRow) {
            LibraryFilterComponent(title, rowTitle, query, queryParams, imageType)
        }
        // A row without a query loads nothing, and the grid and empty view keep their current
        // state.
        val query = filterComponent.query ?: return

        loadQuery(query, amplitudeParamsInterface)
    }

    private fun setupPagedAdapter(amplitudeParamsInterface: AmplitudeParams?, imageType: AdapterImageType) {
        // The adapter is created only once. The first non-empty list fixes the image type, span
        // count and decorations, and later lists reuse them.
        if (pagedAdapter != null) return
        // An image type set on the filter takes precedence over the one derived from the list.
        val imageType = filterComponent.imageType ?: imageType

        // requestLayout makes the grid measure again, and invalidate makes it redraw with the new
        // adapter.
        fun refreshRecycler() = recyclerView.run {
            requestLayout()
            invalidate()
        }

        fun setupLayoutManager(context: Context, imageType: AdapterImageType) = recyclerView.run {
            // With no item animator, submitted lists change items without animation.
            itemAnimator = null
            // Cleared before a new GridLayoutManager is set, so the old one is detached first.
            layoutManager = null
            val displayMetrics = context.resources.displayMetrics
            // The span count comes from the item size found for the screen width and image type.
            // toInt truncates any fraction.
            layoutManager = GridLayoutManager(
                context,
                AssetItemSizeFinder.findItemSize(displayMetrics.widthPixels, imageType).toInt()
            )
        }

        fun clearItemDecorations() = recyclerView.apply {
            // Removing index 0 until none are left means a repeated setup never stacks spacing
            // decorations.
            while (itemDecorationCount > 0) removeItemDecorationAt(0)
            // Drops the holders cached by the pool, so none from an earlier setup are reused.
            recycledViewPool.clear()
        }

        // The same width feeds the column count and the item size finder, so the columns and item
        // sizes agree.
        val displayMetrics = context.resources.displayMetrics

        // The grid is fully configured before the adapter is attached at the end.
        setupLayoutManager(context, imageType)
        clearItemDecorations()
        recyclerView.addItemDecoration(
            SpacingDecoration(
                context.getHorizontalSpacing(),
                context.getVerticalSpacing(),
                density = context.getDensity(),
                recyclerView = recyclerView
            )
        )
        // assetAdapterCallback is declared after init but is read only here, after construction,
        // so it is already set.
        pagedAdapter = AssetPagedAdapter(
            assetAdapterCallback,
            imageType,
            AdapterType.GRID,
            AssetItemSizeFinder(imageType, context, displayWidth = displayMetrics.widthPixels),
            amplitudeParamsInterface,
            seriesVodSubtitleProvider
        ).also(recyclerView::setAdapter)
        // Posted so that layout and redraw run after the adapter swap has been processed.
        recyclerView.post(::refreshRecycler)
    }

    private fun loadQuery(query: String, amplitudeParamsInterface: AmplitudeParams?) {
        // Called on every loading event, so it may run many times for one query.
        fun observeAssets(query: String) {
            // Drops any earlier observers so that repeated loading events don't register
            // duplicates that each submit the list.
            collectionViewModel.getPagedList(query)?.removeObservers(lifecycleOwner)

            fun submitPagedList(pagedList: PagedList<ShortAsset>) {
                // Empty pages are never submitted. The empty view is driven by ViewState.Empty
                // instead.
                if (pagedList.isNotEmpty()) {
                    // Only the first non-empty page gets past the early return in
                    // setupPagedAdapter; later pages are only submitted.
                    setupPagedAdapter(amplitudeParamsInterface, pagedList.getAdapterImageType())
                    // Each submitted list replaces the adapter's previous one.
                    pagedAdapter?.submitList(pagedList)
                }
            }

            // When the paged list for the query is null, no observer is added.
            collectionViewModel.getPagedList(query)?.observe(
                lifecycleOwner,
                ::submitPagedList
            )
        }

        // loadQuery reruns on deletable changes, so old loading observers are cleared before
        // observing again.
        collectionViewModel.getLoadingEvent(query)?.removeObservers(lifecycleOwner)
        // Runs on every call, including the reloads triggered by deletable changes.
        collectionViewModel.applyFilter(filterComponent)

        // These are plain assignments, so the most recent bind on a shared ViewModel replaces
        // earlier listeners.
        collectionViewModel.loadingListener = ::updateLoadingState
        // Both listeners forward to the adapter and do nothing before it exists.
        collectionViewModel.errorListener = ::handleError
        // A null type falls back to the reminder type for this query. Reminders show only when a
        // non-null type was given.
        collectionViewModel.deletableTypeListeners[query] = { deletableType ->
            collectionViewModel.deletableTypes[query] = deletableType ?: getDeletableTypeForReminder(query)
            pagedAdapter?.setReminderVisible(deletableType != null)
        }

        // Loading events drive the paged list, and view states drive the progress bar and the
        // empty view.
        fun observeQuery(query: String) {
            // Every loading event re-subscribes to the paged list, whatever the flag value.
            collectionViewModel.getLoadingEvent(query)?.observe(
                lifecycleOwner,
                { isInit ->
                    observeAssets(query)
                }
            )
            // When getViewState returns null, the progress bar and empty view keep their current
            // state.
            collectionViewModel.getViewState(query)?.observe(
                lifecycleOwner,
                ::handleViewState
            )
        }
        observeQuery(query)
    }

    // Reloads the current query when the stored deletable type needs an update for the emitted one.
    private fun onDeletableChanged(deletableType: DeletableType, amplitudeParamsInterface: AmplitudeParams?) {
        val query = filterComponent.query ?: return
        // A reload happens only if a type is already stored for the query and reports that an
        // update is required.
        if (collectionViewModel.deletableTypes[query]?.isUpdateRequired(deletableType) == true) {
            // A full loadQuery: the filter is applied again and the listeners and observers are
            // set up anew.
            loadQuery(query, amplitudeParamsInterface)
        }
    }

    private fun handleViewState(state: ViewState<*>?) {
        fun showProgressBar(state: ViewState<*>?) {
            progressBar.isVisible = state is ViewState.Loading
        }

        // Only error states are logged. Visibility is recomputed for every state, and null hides
        // both views.
        when (state) {
            is ViewState.ThrowableError -> Log.w(TAG, state.throwable)
            is ViewState.NorvatorError -> Log.w(TAG, state.norvatorError.message)
            else -> Unit
        }
        showEmptyView(state)
        showProgressBar(state)
    }

    private fun showEmptyView(state: ViewState<*>?) {
        emptyView.isVisible = state is ViewState.Empty
    }

    /**
     * Until the first non-empty page builds the adapter, errors are dropped here, and so are the
     * loading changes below.
     */
    private fun handleError(error: String?) {
        pagedAdapter?.showError(error)
    }

    private fun updateLoadingState(isLoading: Boolean) {
        pagedAdapter?.setLoadingState(isLoading)
    }

    /**
     * Public, and built during construction after the init block, because properties are
     * initialised in declaration order.
     */
    val assetAdapterCallback: AssetAdapter.AssetAdapterCallback = object : AssetAdapter.AssetAdapterCallback {

        override fun onAssetSelected(asset: ShortAsset) {
            // no-op
        }

        override fun onShortClick(short: ShortShort, amplitudeParamsInterface: AmplitudeParams?) {
            // Shorts open only when the row has a query.
            filterComponent.query?.let {
                // Opens the short with the row's query and the amplitude data from the click.
                context.openShortNav(it, short, amplitudeParamsInterface)
            }
        }

        override fun onNavAssetClick(navAsset: ShortNav, amplitudeParamsInterface: AmplitudeParams?) {
            // no-op
        }

        // Clicks on other assets go to AssetActions with this view's context.
        override fun onAssetClick(asset: ShortAsset, assetAmplitudeData: AssetAmplitudeData) {
            AssetActions.performAction(context, asset, assetAmplitudeData)
        }

        override fun onLoadMore() {
            // no-op
        }

        override fun onLoadingFinished() {
            // no-op
        }
    }
}
