/*
 * Loads a discovery page of rows and keeps one asset LiveData per row query, which it fills page
 * by page, refreshes on a timer or on deletable events, and empties on a no-results state.
 * loadDiscoveryPage re-runs on start, on each resume event and on each label-rules change; when
 * the rows or rules differ from what is shown, it posts the rows and creates an empty LiveData for
 * each query. The UI then reads getAssetsFor and calls loadMoreAssets, which goes through
 * loadDiscoveryAssets and mergeAndPostAssets to append each page behind the assets already shown.
 * registerRowExpiry and deletable events both end in resetRow, which swaps in a fresh LiveData and
 * reloads the first page. loadMoreAssets does nothing for a query until a page load has created
 * its LiveData.
 */
package app.injection2

import android.content.res.Resources
import android.os.Parcelable
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.config.ConfigSource
import app.config.isBannerPagination
import app.core.TranslationService
import app.dialogs.ExpiringValue
import app.dialogs.ScreenUtils
import app.dialogs.expiringValue
import app.vallenor.ParentalGuard
import app.settings.store.UserPreferences
import app.norvator.tv.norvator.model.asset.AssetLabelsRules
import app.norvator.tv.norvator.model.avod.AvodData
import app.norvator.tv.norvator.model.common.ConnectionType
import app.norvator.tv.norvator.model.discovery.DiscoveryPageData
import app.norvator.tv.norvator.model.discovery.DiscoveryTitleRow
import app.norvator.tv.norvator.model.player.AssetMediaUrl
import app.norvator.tv.norvator.model.player.MediaParametersFactory
import app.norvator.tv.norvator.model.player.PlayerStartingPoint
import app.norvator.tv.norvator.model.player.response.MediaUrl
import app.norvator.tv.norvator.model.tvapi.DeletableType
import app.norvator.tv.norvator.model.tvapi.DiscoveryRow
import app.norvator.tv.norvator.model.tvapi.ErrorResult
import app.norvator.tv.norvator.model.tvapi.NextAssetsModel
import app.norvator.tv.norvator.model.tvapi.PlaceholderAsset
import app.norvator.tv.norvator.model.tvapi.RenderType
import app.norvator.tv.norvator.model.tvapi.Result
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortChannel
import app.norvator.tv.norvator.model.tvapi.ShortEpg
import app.norvator.tv.norvator.model.tvapi.NorvatorErrorResult
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import app.norvator.tv.norvator.model.tvapi.ViewState
import app.norvator.tv.norvator.model.tvapi.VodAsset
import app.norvator.tv.norvator.model.tvapi.getData
import app.norvator.tv.norvator.model.tvapi.getNow
import app.norvator.tv.norvator.model.tvapi.handleViewState
import app.norvator.tv.norvator.model.tvapi.components.DiscoveryComponent
import app.norvator.tv.norvator.model.tvapi.components.NavigationComponent
import app.data.AssetTransaction
import app.provision.ProvisionRepository
import ads.FetchAdsUseCase
import app.mapping.AssetLabelsProvider
import app.mapping.DiscoveryDataMapper
import app.entitlements.EntitlementsController
import controllers.ProfileController
import app.network.NetworkReceiver
import viewstate.unwrap
import subscription.isFree
import subscription.isSubscribed
import accessibility.AccessibilityHelper
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.onStart

/**
 * ViewModel for the Discovery screens
 */
class DiscoveryViewModel(
    private val transaction: AssetTransaction,
    private val dataMapper: DiscoveryDataMapper,
    private val processResumedEvent: Flow<Unit>,
    private val assetLabelsProvider: AssetLabelsProvider,
    private val dispatcher: CoroutineDispatcher,
    private val markersEvent: MutableSharedFlow<Unit>,
    private val deletableEvent: MutableSharedFlow<DeletableType>,
    private val provisionRepository: ProvisionRepository,
    val sharedPrefs: UserPreferences,
    val featureLevel: Int,
    private val fetchAdsUseCase: FetchAdsUseCase,
    private val profileController: ProfileController,
    val translator: TranslationService,
    private val mediaParametersFactory: MediaParametersFactory,
    private val networkReceiver: NetworkReceiver,
    private val accessibilityHelper: AccessibilityHelper,
    private val entitlementsController: EntitlementsController,
    private val parentalPinChecker : ParentalGuard,
    private val flavorConstants: ConfigSource
) : ViewModel() {
    /**
     * Collector started by loadDiscoveryPage; it is cancelled and replaced on each call, so only
     * one page pipeline runs at a time.
     */
    private var discoveryJob: Job? = null
    /**
     * Set on each page load, with defaultTitle standing in for a blank title; removeRow points its
     * firstRow at the new first row.
     */
    var discoveryTitleRow: DiscoveryTitleRow? = null
    var recyclerViewState: Parcelable? = null

    /**
     * Page-level state: Populated rows, NoResults, or an error posted by parseDiscoveryResult.
     */
    private val mutableViewState = MutableLiveData<ViewState<List<DiscoveryRow>>>()
    /**
     * One LiveData per row query. loadDiscoveryPage and resetRow replace entries, and
     * showNoResults clears the map, so any observer holding an old instance stops getting updates.
     */
    private val mutableDiscoveryAssets = mutableMapOf<String, MutableLiveData<ViewState<NextAssetsModel>>>()
    /**
     * Label rules used at the last populate; compared with newly emitted rules to decide whether
     * to repost, and passed to the mapper for each asset page.
     */
    private var assetLabels = AssetLabelsRules()

    /**
     * HashMap of ExpiringValues that handle the forced refresh of DiscoveryRows.
     *
     * The key is the row's "query" and the value is waiting to expire and restart the row.
     */
    private val _expirableMap = hashMapOf<String, ExpiringValue<DiscoveryRow>>()

    /**
     * List of DiscoveryRows loaded by the last ViewState.Populated
     */
    val discoveryRows: ArrayList<DiscoveryRow> = arrayListOf()

    /**
     * Map of DeletableTypes and their corresponding DiscoveryRow Query
     */
    private val deletableTypeMap = mutableMapOf<DeletableType, String>()
    val viewState = mutableViewState as LiveData<ViewState<List<DiscoveryRow>>>
    val markersChanged: Flow<Unit> = markersEvent
    val nestedRecyclerViewState = mutableMapOf<String, Parcelable>()
    /**
     * replay = 1 keeps the last ads data for collectors that subscribe after loadAds has emitted.
     */
    private val _adsDataFlow = MutableSharedFlow<AvodData>(replay = 1)
    val adsDataFlow: Flow<AvodData> = _adsDataFlow
    /**
     * No replay, so a row emitted while nothing collects is not delivered later.
     */
    private val _emptyRowEvent = MutableSharedFlow<DiscoveryRow>()
    val emptyRowEvent: Flow<DiscoveryRow> = _emptyRowEvent

    val hasSignupOption: Boolean

    /**
     * loadAds only launches a coroutine; runBlocking then blocks the constructing thread until the
     * signup option is fetched.
     */
    init {
        loadAds()
        hasSignupOption = runBlocking { provisionRepository.fetchSignupOption() }
    }

    /**
     * Emits on the shared deletableEvent flow, which collectDeletableEvents turns into row
     * reloads.
     */
    fun emitDeletableType(deletableType: DeletableType) {
        viewModelScope.launch {
            deletableEvent.emit(deletableType)
        }
    }

    /**
     * Drops the row, stops and forgets its pending refresh timer, and moves the title row's
     * firstRow to the new first row when the removed row held it. If no rows are left, the title
     * row keeps the removed row.
     */
    fun removeRow(discoveryRow: DiscoveryRow) {
        discoveryRows.remove(discoveryRow)
        _expirableMap[discoveryRow.query]?.expireNow(false)
        _expirableMap.remove(discoveryRow.query)

        val firstRow = discoveryRows.getOrNull(0)
        if (discoveryTitleRow?.firstRow?.query == discoveryRow.query && firstRow != null) {
            discoveryTitleRow = discoveryTitleRow?.copy(firstRow = firstRow)
        }
    }

    suspend fun fetchAsset(assetId: String): ShortAsset? {
        return transaction.getAsset(assetId).getData()
    }

    // Method to register the row expiry
    fun registerRowExpiry(
        discoveryRow: DiscoveryRow,
        refreshItemCallback: () -> Unit,
        viewLifecycleScope: CoroutineScope
    ) {
        // Any earlier timer for the same query is expired and removed first, so each query has at
        // most one pending refresh.
        _expirableMap[discoveryRow.query]?.expireNow(false)
        _expirableMap.remove(discoveryRow.query)

        // The timer runs in the caller's view scope for the row's remaining refresh time; when it
        // fires, resetRow reloads the row and calls refreshItemCallback.
        _expirableMap[discoveryRow.query] = expiringValue(
            discoveryRow, discoveryRow.remainingRefreshSeconds(), viewLifecycleScope
        ) { resetRow(discoveryRow.query, refreshItemCallback) }
    }

    /**
     * Stream URL used for channel and EPG assets.
     */
    suspend fun fetchStreamUrl(shortAsset: ShortAsset): MediaUrl? {
        return transaction.getMediaUrl(
            shortAsset.id, mediaParametersFactory.getMediaParametersRequest()
        ).getData()
    }

    suspend fun getProvision() = provisionRepository.fetchProvision()

    /**
     * VOD counterpart of fetchStreamUrl, used for VodAsset.
     */
    suspend fun fetchVodUrl(shortAsset: ShortAsset): MediaUrl? {
        return transaction.getVodMediaUrl(
            shortAsset.id, mediaParametersFactory.getMediaParametersRequest()
        ).getData()
    }

    /**
     * Each of these checks fetches the provision again rather than caching it.
     */
    suspend fun isProvisionFree(): Boolean {
        return provisionRepository.fetchProvision().isFree()
    }

    suspend fun hasProvision(): Boolean {
        return provisionRepository.fetchProvision().isSubscribed()
    }

    /**
     * True only when the row is the current first row, banner pagination is on in the config, the
     * render type is paged for this device, and the item size is exactly 1f. Example: on a phone,
     * a first Spotlight row of size 1f gives true; on a tablet the same row gives false.
     */
    fun isRowSizeUniform(row: DiscoveryRow, assetsItemSizeFinder: AssetItemSizeFinder): Boolean {

        // Uses the system Resources display metrics, which are device-wide rather than the app's
        // configuration.
        val isTablet = ScreenUtils.isTablet(Resources.getSystem().displayMetrics)
        // tablets only page Banner rows, other screens also Spotlight and HighLight rows
        val isPagedRenderType = if (isTablet) {
            row.renderType == RenderType.Banner
        } else {
            row.renderType == RenderType.Banner ||
                    row.renderType == RenderType.Spotlight ||
                    row.renderType == RenderType.HighLight
        }

        val firstDiscoveryRow = discoveryRows.getOrNull(0)
        return firstDiscoveryRow != null &&
                firstDiscoveryRow.query == row.query &&
                flavorConstants.isBannerPagination() &&
                isPagedRenderType &&
                assetsItemSizeFinder.getItemSize(row.renderType) == 1f
    }

    /**
     * A VodAsset always counts as accessible; any other asset needs the first entitlements value
     * to allow play, and a null value means no access. A parental block denies play in either
     * case.
     */
    suspend fun isAssetPlayable(asset: ShortAsset): Boolean {
        val isTrailer = asset is VodAsset
        val hasAccess = isTrailer ||
                entitlementsController.getEntitlementsFlow().first()?.isEntitledToPlay(asset) == true
        val isBlocked = parentalPinChecker.isAssetBlocked(asset)

        return hasAccess && !isBlocked
    }

    /**
     * Returns null without calling back when the row has no more-asset id; the row is passed to
     * removeRowCallback only when fetching that asset yields null.
     */
    suspend fun fetchRowMoreAsset(
        row: DiscoveryRow,
        removeRowCallback: ((DiscoveryRow) -> Unit)
    ): ShortAsset? {
        val assetId = row.discoveryRowMore?.assetId ?: return null
        val assetResult = transaction.getAsset(assetId).getData()
        return if (assetResult != null) {
            assetResult
        } else {
            removeRowCallback(row)
            null
        }
    }

    /**
     * Null for a query that no page load has registered, or after showNoResults.
     */
    fun getAssetsFor(query: String): LiveData<ViewState<NextAssetsModel>>? = mutableDiscoveryAssets[query]

    /**
     * Load the original Discovery Page endpoint
     */
    fun loadDiscoveryPage(navComponent: NavigationComponent, discoveryName: String, defaultTitle: String?) {

        // A page already in Loading state is not restarted.
        if (mutableViewState.value is ViewState.Loading) return

        // Cancelling the old pipeline keeps earlier collectors from posting stale rows.
        discoveryJob?.cancel()
        // combine also re-runs the load when label rules change, and mapLatest cancels a load
        // still in progress when a new trigger arrives.
        discoveryJob = processResumedEvent
            // The page loads at once too, as a resume event comes only when the app returns.
            .onStart { emit(Unit) }
            .combine(assetLabelsProvider.getAssetLabelsRules()) { _, rules -> rules }
            .mapLatest { rules ->

                // Check the model for a finer-grained discoveryName
                val discoveryComponent = profileController.getDeviceProfile().value?.getData()?.ui?.ui
                    ?.find { it.id == navComponent.id }?.mainComponent as? DiscoveryComponent
                // A profile UI component with the same id as the navigation component can override
                // the discovery name passed in.
                val profileParamDiscoveryName = discoveryComponent?.discoveryName

                val discoveryName = profileParamDiscoveryName ?: discoveryName
                // On failure, parseDiscoveryResult has already posted an error state, and this
                // emission ends here.
                val discoveryPage = transaction.getDiscoveryPageData(discoveryName).parseDiscoveryResult(mutableViewState) ?: return@mapLatest

                val titleRow = discoveryPage.first
                // A null title row stays null; only a present row with a blank title gets
                // defaultTitle.
                discoveryTitleRow = if (titleRow?.title.isNullOrBlank()){
                    titleRow?.copy(title= defaultTitle)
                }else titleRow

                val screenViewState = mutableViewState.value?.unwrap()
                // Reposting only on changed rows or rules means a plain resume does not replace
                // every row's LiveData and discard loaded assets.
                if(screenViewState != discoveryPage.second || assetLabels != rules) {

                    assetLabels = rules
                    discoveryPage.second.forEach {
                        mutableDiscoveryAssets[it.query] = MutableLiveData()
                    }

                    // postValue delivers later on the main thread, so discoveryRows below can
                    // already hold the new rows before observers see them.
                    mutableViewState.postValue(ViewState.Populated(discoveryPage.second))
                    discoveryRows.run {
                        clear()
                        // Positions are 1-based strings, e.g. rows [a, b] get "1" and "2"; they
                        // are set on the same row objects that were just posted.
                        discoveryPage.second.forEachIndexed { index, discoveryRow ->
                            discoveryRow.tvApiPosition = (index + 1).toString()
                        }
                        addAll(discoveryPage.second)
                    }
                }
            }.launchIn(viewModelScope)
    }

    /**
     * Expire and drop all pending Discovery Row refreshes
     */
    fun clearExpirables() {
        // Each pending timer is expired before the map is emptied, so none fires after this.
        _expirableMap.keys.forEach { _expirableMap[it]?.expireNow(false) }
        _expirableMap.clear()
    }

    /**
     * Listen for deletable events, reload the matching row and pass its query to the callback
     */
    fun collectDeletableEvents(scope: CoroutineScope, callback: (String) -> Unit) =
        scope.launch { deletableEvent.collect(DeletableTypeCollector(callback)) }

    /**
     * A URL is fetched only for VodAsset with VOD ads enabled, or for EPG and channel assets with
     * channel ads enabled; anything else gives null. The result is wrapped with fixed defaults
     * that autostart playback.
     */
    suspend fun getAssetMediaUrl(asset: ShortAsset): AssetMediaUrl? {
        val mediaUrl = when (asset) {
            is VodAsset -> if (isVodAdsEnabled()) fetchVodUrl(asset) else null
            is ShortEpg, is ShortChannel -> if (isChannelAdsEnabled()) fetchStreamUrl(asset) else null
            else -> null
        }

        return if (mediaUrl != null) {
            AssetMediaUrl(
                mediaUrl,
                asset,
                isSandboxAccessibilityVisible = false,
                duration = 0,
                isSSLError = false,
                playerStartingPoint = PlayerStartingPoint.AUTOSTART
            )
        } else {
            null
        }
    }

    /**
     * Prefetching runs in viewModelScope, so it stops when the ViewModel is cleared.
     */
    fun prefetchUrls(urls: List<String>) {
        viewModelScope.launch {
            fetchAdsUseCase.prefetch(urls)
        }
    }

    /**
     * Lets the UI report a row that came back empty to collectors of emptyRowEvent.
     */
    fun emitRow(row: DiscoveryRow) {
        viewModelScope.launch {
            _emptyRowEvent.emit(row)
        }
    }

    suspend fun mapAsset(asset: ShortAsset) = dataMapper.mapAsset(asset)

    /**
     * A null ads result emits nothing, so adsDataFlow stays silent.
     */
    private fun loadAds() {
        viewModelScope.launch {
            fetchAdsUseCase.fetchAds()?.let { _adsDataFlow.emit(it) }
        }
    }

    /**
     * Ads need the preference on, a connection other than mobile, and accessibility inactive;
     * channel ads below use the same rule with their own preference.
     */
    private fun isVodAdsEnabled(): Boolean {
        return sharedPrefs.isVodAdsEnabled()
                && networkReceiver.getConnectionType() != ConnectionType.MOBILE
                && !accessibilityHelper.isAccessibilityActive()
    }

    private fun isChannelAdsEnabled(): Boolean {
        return sharedPrefs.isChannelAdsEnabled()
                && networkReceiver.getConnectionType() != ConnectionType.MOBILE
                && !accessibilityHelper.isAccessibilityActive()
    }

    /**
     * A missing LiveData counts as neither, so the caller must null-check it separately.
     */
    private fun isEmptyOrLoading(currentLiveData: MutableLiveData<ViewState<NextAssetsModel>>?): Boolean {
        return currentLiveData?.value is ViewState.Empty || currentLiveData?.value is ViewState.Loading
    }

    /**
     * Fetches one page of assets for a row on the injected dispatcher and posts Empty or the
     * merged Populated state into currentLiveData.
     */
    private fun loadDiscoveryAssets(
        query: String,
        nextAssets: NextAssetsModel?,
        currentLiveData: MutableLiveData<ViewState<NextAssetsModel>>,
        maxAssets: Int?,
        mapToFullAsset: Boolean
    ) {
        viewModelScope.launch(dispatcher) {
            // Without a caller limit, tablets get 10 assets per page and other devices get 5.
            val pageSize = maxAssets ?: getPageSize()
            val discoveries = transaction.getDiscoveryPage(query, nextAssets?.nextAsset, pageLimit = pageSize)
                .handleViewState(currentLiveData)
                ?: return@launch

            when {
                // Empty is terminal for loadMoreAssets, because isEmptyOrLoading blocks further
                // loads until resetRow replaces the LiveData.
                discoveries.assets.isEmpty() -> currentLiveData.postValue(ViewState.Empty())
                else -> {
                    // Records which query holds a deletable type so events can reload that row; a
                    // later row with the same type overwrites the entry.
                    discoveries.deletableType?.let {
                        deletableTypeMap[it] = query
                    }
                    if (mapToFullAsset) {
                        // retrieve the full assets, showing placeholders first for large pages
                        if (maxAssets != null && maxAssets > 10) {
                            val partialDiscoveries = toPlaceholderAssets(discoveries)
                            mergeAndPostAssets(partialDiscoveries, nextAssets, currentLiveData, assetLabels)
                        }
                        // Assets are fetched one at a time; any asset whose fetch gives null keeps
                        // its original entry.
                        val fullDiscoveries = enrichAssets(discoveries)
                        mergeAndPostAssets(fullDiscoveries, nextAssets, currentLiveData, assetLabels)
                    } else {
                        // assets as received from the API
                        mergeAndPostAssets(discoveries, nextAssets, currentLiveData, assetLabels)
                    }
                }
            }
        }
    }

    /**
     * Keeps the assets already shown in front and appends the newly mapped ones; the nextAsset
     * cursor comes from the new page. Example: 5 shown plus a page of 5 gives 10. The placeholder
     * and full passes merge onto the same earlier assets, so the second replaces the first instead
     * of adding to it.
     */
    private suspend fun mergeAndPostAssets(
        discoveries: NextAssetsModel,
        nextAssets: NextAssetsModel?,
        liveData: MutableLiveData<ViewState<NextAssetsModel>>,
        assetLabelsCustomization: AssetLabelsRules
    ) {
        val mergedAssets = mutableListOf<ShortAsset>().apply {
            nextAssets?.assets?.let { addAll(it) }
            addAll(dataMapper.mapAssets(discoveries.assets, assetLabelsCustomization, true))
        }
        liveData.postValue(ViewState.Populated(discoveries.copy(assets = mergedAssets)))
    }

    /**
     * Placeholders carry only the title and images of each asset.
     */
    private fun toPlaceholderAssets(assetResponse: NextAssetsModel): NextAssetsModel {
        val placeholderAssets: MutableList<ShortAsset> = arrayListOf()
        assetResponse.assets.forEach {
            placeholderAssets.add(
                PlaceholderAsset(
                    title = it.title,
                    images = it.images
                )
            )
        }
        return assetResponse.copy(assets = placeholderAssets)
    }

    private suspend fun enrichAssets(assetResponse: NextAssetsModel): NextAssetsModel {
        val fullAssets: MutableList<ShortAsset> = arrayListOf()
        assetResponse.assets.forEach {
            fullAssets.add(transaction.getAsset(it.id).getData() ?: it)
        }
        return assetResponse.copy(assets = fullAssets)
    }

    /**
     * Load more assets for a given query
     */
    fun loadMoreAssets(query: String, isInitialLoad: Boolean, customLimit: Int? = null, mapToFullAsset: Boolean = false) {
        // Loads only when the row's LiveData exists, is not Empty or Loading, and either this is
        // the initial load or the populated data has a nextAsset cursor. From an error state only
        // an initial load goes ahead.
        val currentLiveData = mutableDiscoveryAssets[query]
        val currentValue = currentLiveData?.value
        val currentData = (currentValue as? ViewState.Populated)?.data

        if (!isEmptyOrLoading(currentLiveData) && (currentData?.nextAsset != null || isInitialLoad) && currentLiveData != null) {
            // Set synchronously with setValue, so this must run on the main thread; it blocks
            // duplicate loads until the coroutine posts a result.
            currentLiveData.value = ViewState.Loading()
            loadDiscoveryAssets(query, currentData, currentLiveData, customLimit, mapToFullAsset)
        }
    }

    /**
     * Reload the DiscoveryRow whose query is mapped to the given DeletableType
     */
    private fun refreshDeletableType(deletableType: DeletableType, refreshItemCallback: () -> Unit) {
        // With no query mapped to the type, nothing reloads and the callback is not called.
        deletableTypeMap[deletableType]?.let { query -> resetRow(query, refreshItemCallback) }
    }

    /**
     * With the map cleared, loadMoreAssets ignores every query until a page load recreates the
     * entries.
     */
    fun showNoResults() {
        mutableViewState.value = ViewState.NoResults()
        mutableDiscoveryAssets.clear()
    }

    /**
     * refresh is in seconds, and the result is rounded up. Example: refresh 60 and 15,500 ms
     * elapsed gives 44,500 ms, which is 44 s, plus 1 gives 45. A row never refreshed (timestamp 0)
     * or already overdue gives 0.
     */
    private fun DiscoveryRow.remainingRefreshSeconds(): Int {
        val remainingMillis = TimeUnit.SECONDS.toMillis(refresh) - (getNow() - lastRefreshTimestamp)
        return if (remainingMillis <= 0 || lastRefreshTimestamp == 0L) 0 else (TimeUnit.MILLISECONDS.toSeconds(remainingMillis) + 1).toInt()
    }

    /**
     * Swaps in a fresh LiveData, so observers of the old instance must fetch the new one through
     * getAssetsFor; refreshItemCallback runs afterwards for that reason. The first page then loads
     * with the default page size and no full-asset mapping.
     */
    private fun resetRow(query: String, refreshItemCallback: () -> Unit) {
        _expirableMap[query]?.expireNow(false)
        _expirableMap.remove(query)
        mutableDiscoveryAssets[query] = MutableLiveData()
        mutableDiscoveryAssets[query]?.apply {
            value = ViewState.Loading()
            loadDiscoveryAssets(query, null, this, null, false)
        }

        refreshItemCallback()
    }

    /**
     * Same tablet check as isRowSizeUniform: 10 on tablets, 5 elsewhere.
     */
    private fun getPageSize(): Int {
        return if (ScreenUtils.isTablet(Resources.getSystem().displayMetrics)) PAGE_SIZE_BIG else PAGE_SIZE_SMALL
    }

    companion object {
        private const val PAGE_SIZE_SMALL = 5
        private const val PAGE_SIZE_BIG = 10
    }

    /**
     * Success yields the title row and rows; each error kind posts its matching error state and
     * yields null.
     */
    private fun Result<DiscoveryPageData>.parseDiscoveryResult(
        currentLiveData: MutableLiveData<ViewState<List<DiscoveryRow>>>
    ): Pair<DiscoveryTitleRow?, List<DiscoveryRow>>? {
        when (this) {
            is SuccessResult -> return this.data.titleRow to this.data.rows
            is ErrorResult -> currentLiveData.postValue(ViewState.ThrowableError(this.throwable))
            is NorvatorErrorResult -> currentLiveData.postValue(ViewState.NorvatorError(this.error))
        }
        return null
    }

    /**
     * Turns each deletable event into a reload of the mapped row and then passes that row's query
     * to the callback.
     */
    private inner class DeletableTypeCollector(val callback: (String) -> Unit) : FlowCollector<DeletableType> {
        override suspend fun emit(value: DeletableType) {
            value.handle(callback)
        }

        private suspend fun DeletableType.handle(callback: (String) -> Unit) {
            val executeBlock: (type: DeletableType) -> Unit = { deletableType ->
                deletableTypeMap[deletableType]?.let(callback)
            }

            // The query is looked up again inside the block; resetRow leaves deletableTypeMap
            // unchanged, so it is the same query that was reloaded.
            refreshDeletableType(this) { executeBlock(this) }
        }
    }
}
