/*
 * Loads entitlements, favourites, reminders and the channel bouquet, turns each bouquet channel
 * into a subclass-defined item of type T, and publishes the resulting list through channelsData as
 * a ViewState. Construction calls downloadData, which marks the state Loading and starts two
 * coroutines: one for reminders, and one that loads entitlements, then favourites, then filters
 * and channels. Subclasses supply buildChannelItem and createChannelItems, and createChannelItems
 * runs each time the list is republished after filters or favourites change. refreshList only
 * signals that recordings or reminders changed, without a new list; selecting a page picks the PVR
 * manager and reloads recordings.
 */
package channels

import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.norvator.tv.norvator.model.asset.AssetLabelsRules
import app.norvator.tv.norvator.model.channel.BouquetChannelModel
import app.norvator.tv.norvator.model.tvapi.ViewState
import app.norvator.tv.norvator.model.tvapi.asViewState
import app.norvator.tv.norvator.model.tvapi.getData
import io.reactivex.disposables.CompositeDisposable
import app.dialogs.AnalyticsProvider.AnalyticsHelperProvider
import app.dialogs.DialogManager
import app.config.ConfigSource
import controllers.BouquetController
import app.entitlements.EntitlementsController
import controllers.EpgController
import controllers.RecordingsController
import controllers.RemindersController
import extensions.awaitFirst
import app.favourites.FavouriteRepository
import filter.ChannelFilter
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import app.mapping.AssetLabelsProvider
import app.settings.store.UserPreferences
import app.npvr.NpvrManager
import pvr.NpvrSupport
import pvr.PvrManager
import livedata.SingleLiveEvent
import app.data.AssetTransaction

abstract class ChannelListViewModel<T>(
    private val tvApiTransaction: AssetTransaction,
    private val bouquetController: BouquetController,
    private val epgController: EpgController,
    private val entitlementsController: EntitlementsController,
    private val recordingsController: RecordingsController,
    private val remindersController: RemindersController,
    private val assetLabelsProvider: AssetLabelsProvider,
    private val favouritesManager: FavouriteRepository,
    private val npvrManager: NpvrManager,
    private val flavorConstants: ConfigSource,
    val sharedPrefs: UserPreferences,
) : ViewModel() {

    private val compositeDisposable = CompositeDisposable()

    val refreshList = SingleLiveEvent<Unit>()
    val channelsData = MutableLiveData<ViewState<List<T>>>()

    /**
     * There is no replay, so a message emitted while nothing collects is dropped; the one-slot
     * buffer lets emit return without waiting on a single slow collector.
     */
    private val _notification = MutableSharedFlow<String>(extraBufferCapacity = 1)
    val notification: SharedFlow<String> = _notification.asSharedFlow()

    val chosenFilters = arrayListOf<ChannelFilter>()
    val allChannels = arrayListOf<T>()

    val filterBundle = Bundle()
    private var scrollPosition = -1

    var favoriteChannels: List<String>? = null
        private set
    protected var pvrManager: PvrManager? = null
        private set
    var recordedAssets: Any? = null
    var remindersAssets: List<String>? = null
    var selectedChannel: BouquetChannelModel? = null
    var entitlementsOfferIds: List<String>? = null
        private set

    init {
        downloadData()
    }


    private suspend fun loadEntitlements() {
        // A null response or null offers leaves entitlementsOfferIds null rather than empty.
        val entitlementsData = entitlementsController.getEntitlements()?.offers
        entitlementsOfferIds = entitlementsData?.map { it.id }
    }

    private suspend fun applyFilters(selectedFilters: ArrayList<ChannelFilter>?) {
        // The filters are stored before the channels are built and published, so
        // createChannelItems sees the new selection.
        setChosenFilters(selectedFilters)
        buildAllChannels(bouquetController.getBouquetChannels())
        publishChannels()
    }

    private fun setChosenFilters(selectedFilters: ArrayList<ChannelFilter>?) {
        chosenFilters.clear()
        // A null list and an empty list both fall back to the default filter.
        if (!selectedFilters.isNullOrEmpty()) {
            chosenFilters.addAll(selectedFilters)
        } else {
            // Without a selection, fall back to the preselected "available channels" filter
            val title = ChannelFilter.Title(DialogManager.translator.translate("sg.ui.channels.available"))
            title.select(true)
            chosenFilters.addAll(listOf(title))
        }
    }

    private fun launchReload(
        filters: ArrayList<ChannelFilter>?,
    ) {
        // These run in sequence, so entitlements and favourites are already loaded when items are
        // built and published.
        viewModelScope.launch {
            loadEntitlements()
            loadFavorites()
            applyFilters(filters)
        }
    }

    private suspend fun buildAllChannels(
        bouquet: List<BouquetChannelModel>,
    ) {
        // Suspends until the labels source emits its first value, and applies the same rules to
        // every channel in this pass.
        val assetLabels = assetLabelsProvider.labels.awaitFirst()
        allChannels.run {
            clear()
            addAll(bouquet.map { buildChannelItem(it, assetLabels) })
        }
    }

    abstract fun buildChannelItem(channel: BouquetChannelModel, rules: AssetLabelsRules): T

    abstract fun createChannelItems(): List<T>

    private fun publishChannels() {
        channelsData.postValue(createChannelItems().asViewState)
    }

    suspend fun loadFavorites() {
        favoriteChannels = favouritesManager.fetchFavourites().getData()
    }

    fun loadRecordings() {
        viewModelScope.launch {
            pvrManager?.let {
                it.getRecordings()?.let { recordedAssets = it; refreshList.postValue(Unit) }
            }
        }
    }

    fun loadReminders() {
        viewModelScope.launch {
            remindersAssets = remindersController.getReminders().getData()?.map { it.id }
            refreshList.postValue(Unit)
        }
    }

    fun downloadData(selectedFilters: ArrayList<ChannelFilter>? = null) {
        // While a load is pending, repeated calls return here, so reloads do not stack; the state
        // leaves Loading only when publishChannels posts a list.
        if (channelsData.value is ViewState.Loading) return
        // This is set directly rather than posted, so the guard above sees it at once on the next
        // call.
        channelsData.value = ViewState.Loading()

        loadReminders()
        launchReload(selectedFilters)
    }

    fun toggleFavorite(favChannel: String) {
        // Toggling "a" in ["a","b"] gives ["b"], and toggling "c" gives ["a","b","c"]. A null list
        // stays null, because both branches use safe calls.
        favoriteChannels =
                if (favoriteChannels?.contains(favChannel) == true) favoriteChannels?.minus(favChannel) else favoriteChannels?.plus(favChannel)
        // The list is republished only when a Day filter is chosen; otherwise the new favourites
        // show on the next publish.
        if (chosenFilters.any { it is ChannelFilter.Day }) publishChannels()
    }

    fun setFilters(filters: List<ChannelFilter>, isDayFilterTheSame: Boolean) {
        // The early return needs both an equal filter list and an unchanged day filter; otherwise
        // the filters are replaced and the list is republished.
        if (filters == chosenFilters && isDayFilterTheSame) return
        chosenFilters.clear()
        chosenFilters.addAll(filters)
        publishChannels()
    }

    fun onPageSelected(pageId: String) {
        // When NPVR is not supported, pvrManager becomes null, and loadRecordings then launches
        // without fetching anything.
        pvrManager = if (NpvrSupport.isSupported(flavorConstants, sharedPrefs))
            npvrManager
        else
            null

        pvrManager?.setPageId(pageId)
        loadRecordings()
    }

    fun isSettingEnabled() = sharedPrefs.isEnabled

    override fun onCleared() {
        compositeDisposable.dispose()
        super.onCleared()
    }

    suspend fun setChannelFavorite(channel: BouquetChannelModel, isFavorite: Boolean): Boolean {
        val response = favouritesManager.setFavourite(
                isFavorite,
                channel.channelAsset.id
        )
        // Any message from the response is emitted whether or not the call succeeded.
        response.message?.let { _notification.emit(it) }
        // Analytics are recorded only on success, and the return value mirrors response.success.
        return if (response.success) {
            if (isFavorite)
                AnalyticsHelperProvider.instance.addFavourite(channel.channelAsset)
            else
                AnalyticsHelperProvider.instance.removeFavourite(channel.channelAsset)
            true
        } else false
    }
}
