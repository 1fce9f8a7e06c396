/*
 * Keeps the user's favourite id list in a time-limited cache and publishes each new list to
 * observers through a state flow. fetchFavourites returns the cached list or loads it through the
 * transaction, and the fetcher's callback then stores it with the lifetime from preferences and
 * emits it. setFavourite sends an add or remove request and, on success, either reloads or edits
 * the cached list in place. The cache cleaner can expire the cache through clear.
 */
package app.favourites

import app.norvator.tv.norvator.ds.models.favourite.FavouriteUpdate
import app.norvator.tv.norvator.model.cache.CacheType
import app.norvator.tv.norvator.model.common.Expirable
import app.norvator.tv.norvator.model.common.expireIn
import app.norvator.tv.norvator.model.tvapi.ErrorResult
import app.norvator.tv.norvator.model.tvapi.Result
import app.norvator.tv.norvator.model.tvapi.NorvatorErrorResult
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import app.norvator.tv.norvator.model.tvapi.data
import app.cache.CacheCleaner
import app.dialogs.CachedFetcher
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import app.di.members.ResultFactory
import app.settings.store.UserPreferences
import app.data.AssetTransaction
import app.core.TranslationService

class FavouriteRepository(
    private val transaction: AssetTransaction,
    private val sharedPrefs: UserPreferences,
    private val translator: TranslationService,
    cacheCleaner: CacheCleaner
) {
    init {
        // clear only expires the cache, so the flow keeps its last list until the next load or
        // update.
        cacheCleaner.register(CacheType.Favourites, ::clear)
    }

    /**
     * Starts as null, so observers can tell a list that was never loaded from an empty one.
     */
    private val _favourites = MutableStateFlow<List<String>?>(null)
    private var cache: Expirable<List<String>> = Expirable()

    val favourites: SharedFlow<List<String>?> = _favourites.asSharedFlow()

    /**
     * When the result has no data, the cache and the flow are left unchanged.
     */
    private val favouritesGetter = CachedFetcher({ transaction.getFavourites() }, {
        it.data?.let {
            cache = it.expireIn(sharedPrefs.favouritesCacheTime())
            _favourites.emit(it)
        }
    })

    fun clear() {
        cache.expireNow()
    }

    // Serves the cached list while it is valid, otherwise loads it from the backend.
    suspend fun fetchFavourites(): Result<List<String>> =
        cache.value?.let { ResultFactory.fromCache(it) } ?: favouritesGetter.get()

    suspend fun setFavourite(isFavourite: Boolean, id: String): FavouriteResponse {
        // Only one of the two lists is set: the first when adding, the second when removing, e.g.
        // (false, "a") gives (null, ["a"]).
        val updateRequest = FavouriteUpdate(
            if (isFavourite) listOf(id) else null,
            if (!isFavourite) listOf(id) else null
        )

        when (val result = transaction.updateFavourites(updateRequest)) {
            is SuccessResult -> {
                // An expired cache is reloaded instead of edited, so an outdated list is not
                // patched and sent out again; the reload's result is ignored.
                if (cache.hasExpired) {
                    fetchFavourites()
                } else {
                    cache = cache.mutate { updateFavouriteList(isFavourite, id, it) }
                    _favourites.emit(cache.value)
                }

                return FavouriteResponse(true)
            }
            is NorvatorErrorResult -> return FavouriteResponse(false, result.translateError())
            is ErrorResult -> {
                // A fixed message is used when the throwable has no message of its own.
                result.throwable.printStackTrace()
                return FavouriteResponse(false, result.throwable.message ?: "Error while updating favourite.")
            }
        }
    }

    private fun <T> NorvatorErrorResult<T>.translateError(): String {
        // Uses the translation for the error's label and user code, and falls back to the server's
        // message.
        return translator.translateErrorOrDefault(error.label, error.userCode) { getErrorMessage() }
    }

    companion object {
        private fun NorvatorErrorResult<*>.getErrorMessage(): String {
            return error.message
        }

        private fun updateFavouriteList(
            isFavourite: Boolean,
            assetId: String,
            currentFavourites: List<String>
        ): List<String> {
            // Removal drops only the first match: ["a","b","a"] minus "a" gives ["b","a"].
            return if (isFavourite) currentFavourites + assetId
            else currentFavourites - assetId
        }
    }
}
