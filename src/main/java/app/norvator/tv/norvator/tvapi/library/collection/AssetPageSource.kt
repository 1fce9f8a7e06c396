/*
 * Loads the assets of one query for a page-keyed paging source. Each page's nextAsset is the key
 * of the page after it, and loadBefore does nothing, so the list only grows forwards. Every load
 * blocks the paging thread on the transaction, runs the assets through map and reports progress as
 * events. Those events are launched on scope, so onEvent never runs on the paging thread. A failed
 * load passes no result to paging and reports an Error event instead.
 */
package app.norvator.tv.norvator.tvapi.library.collection

import androidx.paging.DataSource
import androidx.paging.PageKeyedDataSource
import app.data.AssetTransaction
import app.norvator.tv.norvator.model.tvapi.ErrorResult
import app.norvator.tv.norvator.model.tvapi.NextAssetsModel
import app.norvator.tv.norvator.model.tvapi.NorvatorErrorResult
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import app.norvator.tv.norvator.model.tvapi.ViewState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * The assets of one query, page by page, each page keyed by the cursor the previous one returned.
 * Pages load on the paging thread; what happens is reported through [onEvent] on [scope].
 */
class AssetPageSource(
    private val transaction: AssetTransaction,
    private val query: String,
    private val map: suspend (List<ShortAsset>) -> List<ShortAsset>,
    private val scope: CoroutineScope,
    private val onEvent: (Event) -> Unit
) : PageKeyedDataSource<String, ShortAsset>() {

    /**
     * Loading brackets each request with true and false. FirstPage carries the whole first page,
     * and Error carries a view state and the message of the failure.
     */
    sealed class Event {
        class Loading(val loading: Boolean) : Event()
        class FirstPage(val page: NextAssetsModel) : Event()
        class Error(val state: ViewState<Nothing>, val message: String?) : Event()
    }

    /** Builds a new source for each paged list, as paging asks for one after an invalidation. */
    class Factory(private val newSource: () -> AssetPageSource) : DataSource.Factory<String, ShortAsset>() {
        override fun create(): DataSource<String, ShortAsset> = newSource()
    }

    override fun loadInitial(params: LoadInitialParams<String>, callback: LoadInitialCallback<String, ShortAsset>) {
        // The first page is requested with a null cursor.
        val page = load(null, params.requestedLoadSize) ?: return
        report(Event.FirstPage(page))
        // A null previous key means nothing is ever loaded before the first page. A null nextAsset
        // ends the list.
        callback.onResult(page.assets, null, page.nextAsset)
    }

    override fun loadAfter(params: LoadParams<String>, callback: LoadCallback<String, ShortAsset>) {
        val page = load(params.key, params.requestedLoadSize) ?: return
        callback.onResult(page.assets, page.nextAsset)
    }

    /**
     * The callback is never called, so no page is ever loaded before the first one.
     */
    override fun loadBefore(params: LoadParams<String>, callback: LoadCallback<String, ShortAsset>) = Unit

    /** The page after [cursor], its assets mapped for display; null when it failed to load. */
    private fun load(cursor: String?, size: Int): NextAssetsModel? {
        report(Event.Loading(true))
        // The load methods must hand their result to the callback on the thread they run on, so
        // the suspending call is waited for here.
        val result = runBlocking { transaction.getDiscoveryPage(query, cursor, size) }
        // Reported before mapping, so the time spent in map falls outside the loading event.
        report(Event.Loading(false))
        return when (result) {
            is SuccessResult -> runBlocking { result.data.copy(assets = map(result.data.assets)) }
            is ErrorResult -> null.also { report(Event.Error(ViewState.ThrowableError(result.throwable), result.throwable.message)) }
            is NorvatorErrorResult -> null.also { report(Event.Error(ViewState.NorvatorError(result.error), result.error.message)) }
        }
    }

    private fun report(event: Event) {
        // Each event is its own coroutine on scope.
        scope.launch { onEvent(event) }
    }
}
