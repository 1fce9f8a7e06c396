/*
 * Keeps a library's collection rows and each row's first assets as LiveData view states. Each load
 * posts Loading, runs the transaction in viewModelScope and passes the target LiveData to
 * handleViewState. Only a non-null result is then turned into Empty or Populated.
 */
package viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.data.AssetTransaction
import app.mapping.DiscoveryDataMapper
import app.norvator.tv.norvator.model.tvapi.CollectionRow
import app.norvator.tv.norvator.model.tvapi.LibraryCollectionRows
import app.norvator.tv.norvator.model.tvapi.NextAssetsModel
import app.norvator.tv.norvator.model.tvapi.ViewState
import app.norvator.tv.norvator.model.tvapi.handleViewState
import kotlinx.coroutines.launch

/**
 * The library page: the collection rows of a library and the first assets of each row.
 */
class LibraryViewModel(
    private val transaction: AssetTransaction,
    private val dataMapper: DiscoveryDataMapper
) : ViewModel() {

    private val rows = MutableLiveData<ViewState<LibraryCollectionRows>>()
    /**
     * Keyed by queryFor, which sorts params by key: query "new" with params b=2 and a=1 gives
     * "new&a=1&b=2", so map order never splits a row into two entries.
     */
    private val rowData = mutableMapOf<String, MutableLiveData<ViewState<NextAssetsModel>>>()

    val collectionRows: LiveData<ViewState<LibraryCollectionRows>> = rows

    /** Loads the collection rows of the library [libraryId]. */
    fun loadCollections(libraryId: String) {
        rows.value = ViewState.Loading()
        viewModelScope.launch {
            transaction.getCollectionRows(libraryId).handleViewState(rows)?.let { result ->
                rows.value = if (result.collections.isEmpty()) ViewState.Empty() else ViewState.Populated(result)
            }
        }
    }

    /** The key a row's assets are kept under: its query with its parameters. */
    fun queryFor(row: CollectionRow): String =
        row.query.orEmpty() + row.queryParams?.params.orEmpty().entries.sortedBy { it.key }.joinToString("") { "&${it.key}=${it.value}" }

    /** The state of a row's assets, holding no value until the row is loaded. */
    fun getRowData(query: String): LiveData<ViewState<NextAssetsModel>>? = rowData.getOrPut(query) { MutableLiveData() }

    /** Loads the first [count] assets of the row. */
    fun loadRow(row: CollectionRow, count: Int) {
        // A row without a query returns before any state is created or changed.
        val query = row.query ?: return
        // getOrPut reuses the LiveData an observer may already hold from getRowData, so the states
        // set here reach it.
        val state = rowData.getOrPut(queryFor(row)) { MutableLiveData() }
        state.value = ViewState.Loading()
        viewModelScope.launch {
            transaction.getDiscoveryPage(query, null, count).handleViewState(state)?.let { page ->
                val assets = page.assets.map { dataMapper.mapAsset(it) }
                // The page is copied with the mapped assets, so observers never see unmapped ones.
                state.value = if (assets.isEmpty()) ViewState.Empty() else ViewState.Populated(page.copy(assets = assets))
            }
        }
    }
}
