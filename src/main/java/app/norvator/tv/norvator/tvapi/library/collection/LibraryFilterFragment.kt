/*
 * Shows one library filter as a paged grid of assets, backed by a CollectionViewModel that is
 * created in onCreateView before any observer uses it. onViewCreated registers loading, error and
 * deletable callbacks keyed by the filter's query, then observes a paged-data event for that
 * query. Each event re-reads the paged data; the grid is built from the first list that arrives,
 * and every list is submitted to the adapter. A separate observer maps collection rows to
 * LibraryFilterComponents for showComponents, while the per-query view state toggles the empty
 * text and progress bar. onDestroyView drops the adapter, so the next view builds a fresh grid.
 */
package app.norvator.tv.norvator.tvapi.library.collection

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.widget.ContentLoadingProgressBar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import res.R
import app.injection2.AssetItemSizeFinder
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import app.norvator.tv.norvator.model.tvapi.AdapterType
import app.norvator.tv.norvator.model.tvapi.CollectionRow
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortNav
import app.norvator.tv.norvator.model.tvapi.ShortShort
import app.norvator.tv.norvator.model.tvapi.ViewState
import app.norvator.tv.norvator.model.tvapi.components.LibraryComponent
import app.norvator.tv.norvator.model.tvapi.components.LibraryFilterComponent
import app.norvator.tv.norvator.tvapi.AssetActions
import app.norvator.tv.norvator.tvapi.BaseTvApiFragment
import app.toolbar.DeviceUtils
import datetime.FormatStyle
import adapters.AssetAdapter.AssetAdapterCallback
import amplitude.AmplitudeParams
import analytics.AssetAmplitudeData
import pagedlist.adapterImageTypeOf
import extensions.openShort
import extensions.paddingLeftLandscape
import extensions.paddingRightGrid
import decoration.GridSpacingItemDecoration
import decoration.assetPadding
import java.text.SimpleDateFormat

class LibraryFilterFragment : BaseTvApiFragment<LibraryComponent>() {

    private var recyclerView: RecyclerView? = null
    private var pagedAdapter: AssetPagedAdapter? = null
    private lateinit var collectionViewModel: CollectionViewModel

    /**
     * Each row becomes a portrait component. Its section name is the first label param when there
     * is one, else the row title, else an empty string.
     */
    private fun toLibraryFilterComponents(collectionRows: List<CollectionRow>): List<LibraryFilterComponent> {
        return collectionRows.map {
            val locale = collectionViewModel.getLocale()
            var sectionName = if (!it.labelParams.isNullOrEmpty()) it.labelParams!![0] else it.rowTitle ?: ""
            // Labels holding an ISO date are shown as a short localized date
            if (isDateLabel(sectionName)) {
                // Only labels that passed the digit-shape check reach this parse, and a null
                // result keeps the original label.
                val date = SimpleDateFormat("yyyy-MM-dd", locale).parse(sectionName)
                sectionName = date?.let {
                    DeviceUtils.formatDate(it.time, FormatStyle.SHORT)
                } ?: sectionName
            }
            LibraryFilterComponent(it.title, sectionName, it.query, it.queryParams, AdapterImageType.PORTRAIT)
        }.toMutableList()
    }

    /**
     * Only asset and short taps do anything here. Assets open from onAssetAmplitude, which carries
     * the analytics data, not from onAssetSelected.
     */
    private val assetAdapterCallback = object : AssetAdapterCallback {
        override fun onAssetSelected(asset: ShortAsset) {
        }

        override fun onAssetAmplitude(asset: ShortAsset, assetAmplitudeData: AssetAmplitudeData) {
            AssetActions.openAsset(requireContext(), asset, assetAmplitudeData)
        }

        override fun onNavAssetClicked(navAsset: ShortNav, amplitudeParams: AmplitudeParams?) {
        }

        override fun onShortClicked(shortShort: ShortShort, amplitudeParams: AmplitudeParams?) {
            // Shorts are opened against the filter's query, so a component without a query ignores
            // the tap.
            filterComponent()?.query?.let { query ->
                context?.openShort(query, shortShort, amplitudeParams)
            }
        }

        override fun onEmptyClick() {
        }

        override fun onFooterClick() {
        }
    }

    /**
     * Must run before onViewCreated, because every observer there reads the lateinit
     * collectionViewModel. Passing this makes the fragment the view model's store owner.
     */
    private fun initViewModel() {
        val factory = ExApplication.getViewModelFactory()
        collectionViewModel = ViewModelProvider(this, factory).get(CollectionViewModel::class.java)
        // The collection is only loaded when a filter component exists.
        val component = filterComponent() ?: return
        collectionViewModel.loadCollection(component, true)
    }

    private fun setupAdapter(recyclerView: RecyclerView, initialAdapterImageType: AdapterImageType) {
        // The layout manager, decoration and adapter are built once per view. Later page lists are
        // only resubmitted, so decorations are never stacked.
        if (pagedAdapter != null) return

        // If the current component is not a LibraryFilterComponent, no grid is built and
        // pagedAdapter stays null, so later submitList calls do nothing.
        val component = filterComponent() as? LibraryFilterComponent ?: return
        // The component's own image type wins over the type inferred from the first page.
        val adapterImageType = component.imageType ?: initialAdapterImageType

        val screenWidth = requireContext().resources.displayMetrics.widthPixels
        // The span count comes from the screen width at build time and is not recomputed while
        // this adapter lives.
        val spanCount = AssetItemSizeFinder.calculateSpanCount(screenWidth, adapterImageType).toInt()
        recyclerView.layoutManager = GridLayoutManager(context, spanCount)
        val requiredContext = requireContext()
        recyclerView.addItemDecoration(
            GridSpacingItemDecoration(
                requiredContext.paddingLeftLandscape,
                requiredContext.paddingRightGrid,
                spacing = requiredContext.assetPadding,
                recyclerView = recyclerView
            )
        )
        // The item size finder is built with the same image type and screen width as the span
        // count, so cells fit the columns.
        pagedAdapter = AssetPagedAdapter(
            assetAdapterCallback,
            imageType = adapterImageType,
            adapterType = AdapterType.GRID,
            assetItemSizeFinder = AssetItemSizeFinder(
                adapterImageType,
                requireContext(),
                screenWidth = screenWidth
            ),
            assetEventAction = collectionViewModel.getAssetEventAction(),
            viewLifecycleOwner = this
        )
        recyclerView.adapter = pagedAdapter

    }

    /**
     * Regex.matches needs the whole string to match, so a label with text around the digits is not
     * treated as a date.
     */
    private fun isDateLabel(input: String): Boolean {
        val regex = DATE_FORMAT_REGEX.toRegex()
        return regex.matches(input)
    }

    /**
     * Falls back to the library component's id when there is no filter or it has no label.
     */
    override val title get() = filterComponent()?.label ?: libraryComponent().id

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Creating the view model here, not in onViewCreated, guarantees it exists before any
        // observer is attached.
        initViewModel()
        return inflater.inflate(R.layout.fragment_library_filter, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing pagedAdapter lets setupAdapter build a new grid for the next view, and
        // detaching it first unhooks the old RecyclerView.
        releaseViews()
        this.recyclerView?.adapter = null
        pagedAdapter = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // All of these registrations depend on the query. Without one, only the collection-rows
        // observer below is attached.
        filterComponent()?.query?.let { query ->
            collectionViewModel.setOnLoadingChanged { isVisible ->
                pagedAdapter?.setLoading(isVisible)
            }

            collectionViewModel.setOnErrorMessage { errorMessage ->
                pagedAdapter?.setErrorMessage(errorMessage)
            }

            // Assigning by key replaces any earlier listener for this query instead of adding a
            // second one.
            collectionViewModel.getDeletableListeners()[query] = { type ->
                pagedAdapter?.setDeletable(type != null)
            }

            // Each event fetches the query's current paged data and observes it for the view's
            // lifecycle.
            collectionViewModel.getPagedDataEvent(query)?.observe(viewLifecycleOwner) {
                val pagedData = collectionViewModel.getPagedData(query)
                pagedData?.observe(viewLifecycleOwner) { pagedList ->
                    recyclerView = view.findViewById<RecyclerView>(R.id.sections).also {
                        if (it != null) {
                            // The image type inferred from the list only matters on the first
                            // call, because setupAdapter returns early once an adapter exists.
                            setupAdapter(it, adapterImageTypeOf(pagedList!!))
                        }
                    }
                    // Every emitted list is submitted, including the first one that triggered
                    // setupAdapter.
                    pagedAdapter?.submitList(pagedList)
                }
            }
        }

        collectionViewModel.getCollectionRows().observe(viewLifecycleOwner) {
            when (it) {
                is ViewState.Populated -> {
                    val libraryFilterComponents = toLibraryFilterComponents(it.data as List<CollectionRow>)
                    // The first component is passed as the current one, together with the full
                    // list.
                    showComponents(libraryFilterComponents[0], libraryFilterComponents)
                }
                is ViewState.ThrowableError -> Log.w(TAG, it.throwable)
                is ViewState.NorvatorError -> Log.w(TAG, it.norvatorError.message)
                else -> Unit
            }
        }

        // At most one of the empty text and the progress bar is visible. Both are hidden for
        // populated and error states.
        filterComponent()?.query?.let { query ->
            collectionViewModel.getViewState(query)?.observe(viewLifecycleOwner) { viewState ->

                (viewState as? ViewState.ThrowableError)?.run {
                    Log.w(TAG, throwable)
                } ?: (viewState as? ViewState.NorvatorError)?.run {
                    Log.w(TAG, norvatorError.message)
                }

                view.findViewById<TextView>(R.id.empty_text)?.visibility =
                    if (viewState is ViewState.Empty) View.VISIBLE else View.GONE

                view.findViewById<ContentLoadingProgressBar>(R.id.progress_bar)?.visibility =
                    if (viewState is ViewState.Loading) View.VISIBLE else View.GONE
            }
        }
    }

    companion object {
        private const val TAG = "TvApiLibraryFilter"
        /**
         * Checks only the four-two-two digit shape, not whether the month or day is in range.
         */
        private const val DATE_FORMAT_REGEX = "([0-9]{4})-([0-9]{2})-([0-9]{2})"
    }
}
