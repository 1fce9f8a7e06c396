/*
 * Keeps, per query string, a paged list of assets, its view state and a loading event, plus one
 * list of collection rows shared by all queries. loadCollection and applyFilter both go through
 * loadPages. It builds a fresh paged list whose sources report back through onPageEvent, which
 * updates the query's view state, the shared loading and error listeners and the deletable type.
 * The getters return null for a query that was never loaded. Each load replaces the query's paged
 * list LiveData, so callers fetch it again after a loading event.
 */
package app.norvator.tv.norvator.tvapi.library.collection

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import app.data.AssetTransaction
import app.mapping.DiscoveryDataMapper
import app.norvator.tv.norvator.model.tvapi.CollectionRow
import app.norvator.tv.norvator.model.tvapi.DeletableType
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ViewState
import app.norvator.tv.norvator.model.tvapi.components.LibraryFilterComponent
import app.norvator.tv.norvator.model.tvapi.ErrorResult
import app.norvator.tv.norvator.model.tvapi.NorvatorErrorResult
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import app.norvator.tv.norvator.model.tvapi.asViewState
import flows.EventStream
import flows.MutableEventStream
import flows.StateStream
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import subtitles.SeriesVodSubtitleProvider
import java.util.Locale

/**
 * The assets of a library collection, paged, per query: their loading and error state, whether
 * the user can delete them, and the collection rows a query lists.
 */
class CollectionViewModel(
    private val transaction: AssetTransaction,
    private val resumeProcessEvent: EventStream<Unit>,
    private val deletableEvent: MutableEventStream<DeletableType>,
    private val preferredLocale: StateStream<Locale>,
    private val dataMapper: DiscoveryDataMapper,
    val seriesVodSubtitle: SeriesVodSubtitleProvider
) : ViewModel() {

    /**
     * loadPages writes with setValue, which needs the main thread. Page events arrive through
     * viewModelScope, whose dispatcher is the main one, so all these maps are touched there.
     */
    private val pagedLists = mutableMapOf<String, LiveData<PagedList<ShortAsset>>>()
    private val loadingEvents = mutableMapOf<String, MutableLiveData<Boolean>>()
    private val viewStates = mutableMapOf<String, MutableLiveData<ViewState<*>>>()
    /**
     * Shared by all queries, so a later loadCollection replaces the rows of an earlier one.
     */
    private val collectionRows = MutableLiveData<ViewState<List<CollectionRow>>>()

    /** Told when a page of any query starts (true) or ends (false) loading. */
    var loadingListener: ((Boolean) -> Unit)? = null

    /** Told the message of a page that failed to load. */
    var errorListener: ((String?) -> Unit)? = null

    /** Per query, told the deletable type of its assets once their first page was delivered. */
    val deletableTypeListeners = mutableMapOf<String, (DeletableType?) -> Unit>()

    /** Per query, the deletable type of its assets, if any. */
    val deletableTypes = mutableMapOf<String, DeletableType?>()

    /** Assets of some deletable type were deleted or added elsewhere. */
    val deletableChanges: Flow<DeletableType> = deletableEvent

    fun getLocale(): Locale = preferredLocale.value

    /** Fires when the app comes back, for tiles that show time-bound state. */
    fun getAssetEventAction(): Flow<Unit> = resumeProcessEvent

    fun getCollectionRows(): LiveData<ViewState<List<CollectionRow>>> = collectionRows

    fun getViewState(query: String): LiveData<ViewState<*>>? = viewStates[query]

    /** Fires, with whether it is the first load, each time a new paged list is built for [query]. */
    fun getLoadingEvent(query: String): LiveData<Boolean>? = loadingEvents[query]

    fun getPagedDataEvent(query: String): LiveData<Boolean>? = getLoadingEvent(query)

    fun getPagedList(query: String): LiveData<PagedList<ShortAsset>>? = pagedLists[query]

    fun getPagedData(query: String): LiveData<PagedList<ShortAsset>>? = getPagedList(query)

    fun setOnLoadingChanged(listener: (Boolean) -> Unit) {
        loadingListener = listener
    }

    fun setOnErrorMessage(listener: (String?) -> Unit) {
        errorListener = listener
    }

    fun getDeletableListeners(): MutableMap<String, (DeletableType?) -> Unit> = deletableTypeListeners

    /**
     * Loads the collection a filter names: its assets, paged, and the collection rows its query
     * lists. [isInit] tells the loading event whether this is the collection's first load.
     */
    fun loadCollection(component: LibraryFilterComponent, isInit: Boolean) {
        // A filter without a query loads nothing and posts no row state.
        val query = component.query ?: return
        loadPages(query, isInit)
        // postValue keeps only the latest value until it is delivered, so observers may see the
        // result without the Loading before it.
        viewModelScope.launch {
            collectionRows.postValue(ViewState.Loading())
            collectionRows.postValue(
                when (val result = transaction.getCollectionRows(query)) {
                    is SuccessResult -> result.data.collections.asViewState
                    is ErrorResult -> ViewState.ThrowableError(result.throwable)
                    is NorvatorErrorResult -> ViewState.NorvatorError(result.error)
                }
            )
        }
    }

    /** Loads the assets of the filter's query again from their first page. */
    fun applyFilter(component: LibraryFilterComponent) {
        // The view state entry is created only by loadPages, so this is the first load exactly
        // when the query has never been loaded.
        loadPages(component.query ?: return, viewStates[component.query] == null)
    }

    private fun loadPages(query: String, isInit: Boolean) {
        // The same LiveData is reused across reloads, so observers of the state keep receiving it.
        val state = viewStates.getOrPut(query) { MutableLiveData() }
        state.value = ViewState.Loading()
        // Paging asks the factory for a new source after each invalidation; every source reports
        // to this query.
        val factory = AssetPageSource.Factory {
            AssetPageSource(transaction, query, { assets -> assets.map { dataMapper.mapAsset(it) } }, viewModelScope) { event -> onPageEvent(query, event) }
        }
        // A new LiveData per call, replacing the old one in the map. With page size 20, paging's
        // default first request is three pages, i.e. 60 assets, and later requests are 20. With
        // placeholders off, only loaded assets are counted.
        pagedLists[query] = LivePagedListBuilder(factory, PagedList.Config.Builder().setPageSize(PAGE_SIZE).setEnablePlaceholders(false).build()).build()
        // Set after the new paged list is stored, so an observer of this event can fetch it at
        // once.
        loadingEvents.getOrPut(query) { MutableLiveData() }.value = isInit
    }

    private fun onPageEvent(query: String, event: AssetPageSource.Event) {
        when (event) {
            is AssetPageSource.Event.Loading -> loadingListener?.invoke(event.loading)
            is AssetPageSource.Event.Error -> {
                // Later pages report errors too, so a failed second page replaces a Populated
                // state with the error.
                viewStates[query]?.value = event.state
                errorListener?.invoke(event.message)
            }
            is AssetPageSource.Event.FirstPage -> {
                // An empty first page gives Empty; any other gives Populated with that page.
                viewStates[query]?.value = if (event.page.assets.isEmpty()) ViewState.Empty() else ViewState.Populated(event.page)
                deletableTypes[query] = event.page.deletableType
                // Told once the page reached the grid, which is set up from that page.
                val list = pagedLists[query] ?: return
                // A view model has no lifecycle of its own, hence observeForever. It delivers the
                // list's current value at once if there is one, otherwise the next value. The
                // observer then removes itself, so the listener is told once per first page.
                list.observeForever(object : Observer<PagedList<ShortAsset>> {
                    override fun onChanged(value: PagedList<ShortAsset>) {
                        list.removeObserver(this)
                        deletableTypeListeners[query]?.invoke(event.page.deletableType)
                    }
                })
            }
        }
    }

    private companion object {
        /**
         * Number of assets per page after the first request.
         */
        const val PAGE_SIZE = 20
    }
}
