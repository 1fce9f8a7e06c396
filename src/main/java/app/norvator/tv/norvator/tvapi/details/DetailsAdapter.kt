/*
 * Builds the item list for an asset details screen in a RecyclerView: a header for the current
 * asset, a strip of related rows, an optional season selector, and then either one grid row or one
 * item per episode of the row being shown. Outside code pushes state in through observable
 * properties, and currentShortAsset, episodeRowsMap, relatedRows, episode, selectedRow,
 * selectedSeason and expertModeHighlightRow call update() on every assignment. update() rebuilds
 * the whole list from the current state and dispatches a DiffUtil diff against the previous list.
 * The other properties take effect only at the next rebuild. callback must be assigned before the
 * first rebuild or holder creation, because item building and every holder read it.
 */
package app.norvator.tv.norvator.tvapi.details

import app.dialogs.AssetDataCollector
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import app.norvator.tv.norvator.model.tvapi.AssetImage
import app.norvator.tv.norvator.model.tvapi.AssetType
import app.norvator.tv.norvator.model.tvapi.CreditData
import app.norvator.tv.norvator.model.tvapi.CurrentAssetInfo
import app.norvator.tv.norvator.model.tvapi.DetailsAssetRow
import app.norvator.tv.norvator.model.tvapi.DetailsAssetRow.Type
import app.norvator.tv.norvator.model.tvapi.DetailsItem
import app.norvator.tv.norvator.model.tvapi.LabeledAsset
import app.norvator.tv.norvator.model.tvapi.ModalCastData
import app.norvator.tv.norvator.model.tvapi.RenderType
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortBookmark
import app.norvator.tv.norvator.model.tvapi.ShortChannel
import app.norvator.tv.norvator.model.tvapi.ShortEpg
import app.norvator.tv.norvator.model.tvapi.ShortPvr
import app.norvator.tv.norvator.model.tvapi.ShortSeriesEpg
import app.norvator.tv.norvator.model.tvapi.ShortSeriesPvr
import app.norvator.tv.norvator.model.tvapi.ShortSeriesVod
import app.norvator.tv.norvator.model.tvapi.ShortVod
import app.norvator.tv.norvator.model.tvapi.appendSeriesTitle
import app.norvator.tv.norvator.model.tvapi.response.ShortStopMarker
import app.norvator.tv.norvator.model.vod.ButtonModel
import app.norvator.tv.norvator.model.vod.RentModel
import app.norvator.tv.norvator.tvapi.BaseTvApiFragment
import app.norvator.tv.norvator.tvapi.details.view.DetailsActionView
import app.norvator.tv.norvator.tvapi.details.view.EpisodeViewHolder
import app.norvator.tv.norvator.tvapi.details.view.FloatingRelatedRow
import app.norvator.tv.norvator.tvapi.details.view.RelatedRowsViewHolder
import base.DiffCallback
import base.ItemData
import refresh.Refreshable
import adapters.RowAdapter
import base.ViewHolderBase
import app.config.ConfigSource
import app.core.PermissionManager
import app.core.TranslationService
import kotlinx.coroutines.runBlocking
import models.DetailsActionModel
import models.RelatedRowsItem
import models.SeasonsItem
import kotlinx.coroutines.flow.StateFlow
import recordings.RecordingState
import app.settings.store.UserPreferences
import shared.canDownload
import shared.credits
import shared.parentId
import shared.seasonNumber
import shared.seriesTitle
import shared.withChannel
import subtitles.SeriesVodSubtitleProvider
import tv.norvator.download_to_go.exoplayer.model.DownloadItem
import tv.norvator.download_to_go.exoplayer.model.DownloadState
import tv.norvator.norvator_components.R
import app.download.osd.AssetRowView
import app.download.osd.DetailsHeaderView
import controllers.RemindersController
import app.download.osd.SeasonSelectorHolder
import app.download.osd.IndexProvider
import app.norvator.tv.norvator.model.tvapi.Result
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import java.util.Locale
import javax.inject.Inject
import kotlin.properties.Delegates

/**
 * Refreshable is served by update(), RemindersController by the reminders list, and IndexProvider
 * by topInset.
 */
class DetailsAdapter : RecyclerView.Adapter<ViewHolderBase<*, *>>(), Refreshable, RowAdapter, RemindersController, IndexProvider {

    /**
     * These RowAdapter members are fixed at null on this adapter. Only playlist and topInset can
     * change.
     */
    override val internalId: String? = null
    override val isDeletable : Boolean? = null
    override val renderType: RenderType? = null
    override val mode : BaseTvApiFragment.Mode? = null
    override val tvApiPosition: String? = null
    override var playlist: String? = null
    /**
     * Both labels are translated once in init. buildDetailsItem picks one per asset, depending on
     * whether its recording is scheduled.
     */
    private val recordLabel: String
    private val unscheduleLabel: String
    override val rowTitle: String? = null
    override val feedPos: (() -> Int)? = null
    override var topInset: Int = 0
    override val feedID : String? = null
    /** The header's trailer icons sit below the top inset. */
    override val index: Int
        get() = topInset

    /**
     * Maps each row offered in the related-rows strip to the callback it fires when selected.
     * addRelatedRows clears and refills it on every update, so entries added from outside don't
     * survive a rebuild. Lookups elsewhere match rows by their key string rather than by equality.
     */
    var allRelatedRows = HashMap<DetailsAssetRow, (DetailsAssetRow) -> Unit>()
        private set

    /**
     * Set only in onCreateViewHolder for TITLE_VIEW_HOLDER, so it points at the strip holder
     * created most recently, which is not necessarily the one bound now.
     */
    var currentBindedRelatedRow: RelatedRowsViewHolder? = null
        private set

    /**
     * Adapter position of the related-rows holder bound last. Both onBindViewHolder overloads
     * update it.
     */
    var positionOfRelatedRowsToRescroll: Int = 0
        private set

    /**
     * The injected fields are filled by appComponent.inject in init, so they can't be read before
     * construction finishes.
     */
    @Inject
    lateinit var translator: TranslationService

    @Inject
    lateinit var permissionManager: PermissionManager

    @Inject
    lateinit var seriesVodSubtitleProvider: SeriesVodSubtitleProvider

    @Inject
    lateinit var preferredLocale: StateFlow<Locale>

    @Inject
    lateinit var flavorConstants: ConfigSource

    @Inject
    lateinit var sharedPrefs: UserPreferences

    @Inject
    lateinit var assetDataCollector: AssetDataCollector

    /**
     * One instance is shared by the header holder and every episode holder.
     */
    private val detailsActionModel: DetailsActionModel

    /**
     * Attached to every episode asset through withChannel and passed into every DetailsItem as its
     * channel. Setting it does not trigger a rebuild.
     */
    private var currentChannel : ShortChannel? = null

    /**
     * Until this is first non-null, update() does nothing, so every other property may be set
     * before it without building items.
     */
    var currentShortAsset: CurrentAssetInfo? by Delegates.observable<CurrentAssetInfo?>(null) { _, _, _ -> update() }

    /**
     * This observer and the ones below with empty handlers do nothing, so a change shows only at
     * the next rebuild triggered elsewhere or by an explicit update().
     */
    var downloads: List<DownloadItem> by Delegates.observable<List<DownloadItem>>(emptyList()) { _, _, _ -> }

    var reminders: List<String> by Delegates.observable<List<String>>(emptyList()) { _, _, _ -> }

    var recordedAssets: Map<String, RecordingState> by Delegates.observable<Map<String, RecordingState>>(emptyMap()) { _, _, _ -> }

    var assetsWithMarkers: Map<String, ShortStopMarker> by Delegates.observable<Map<String, ShortStopMarker>>(emptyMap()) { _, _, _ -> }

    /**
     * Holds an asset id and its marker. findStopMarker prefers it over assetsWithMarkers when the
     * id matches, and resolveEpisodeAsset counts a matching id even when the marker is null.
     */
    var castingMarker : Pair<String, ShortStopMarker?>? by Delegates.observable<Pair<String, ShortStopMarker?>?>(null) { _, _, _ -> }

    var buttonModel: ButtonModel? by Delegates.observable<ButtonModel?>(null) { _, _, _ -> }

    var bookmarks: List<ShortBookmark> by Delegates.observable<List<ShortBookmark>>(emptyList()) { _, _, _ -> }

    /**
     * Returns the id the page treats as current: a channel's now-playing programme, the selected
     * episode for series assets (null if there is none), or otherwise the asset's own id. Only
     * isRemindable uses it.
     */
    private fun resolveCurrentAssetId(): String? {
        return when (val c = currentShortAsset?.asset) {
            is ShortChannel -> c.now?.id
            is ShortSeriesPvr,
            is ShortSeriesEpg,
            is ShortSeriesVod -> episode?.id
            else -> c?.id
        }
    }

    var posterImage: AssetImage? by Delegates.observable<AssetImage?>(null) { _, _, _ -> }

    var titleImage: AssetImage? by Delegates.observable<AssetImage?>(null) { _, _, _ -> }

    /**
     * Keyed by download id, not asset id. buildDetailsItem goes from the asset id to its
     * DownloadItem and then to that item's downloadId to find the progress.
     */
    var progressStateMap : Map<String , Int> by Delegates.observable<Map<String, Int>>(emptyMap()) { _, _, _ -> }

    /**
     * When set, this row comes first in the strip's query list and is registered with
     * onCollectionRowSelected.
     */
    var expertModeHighlightRow : DetailsAssetRow? by Delegates.observable<DetailsAssetRow?>(null) { _, _, _ -> update() }

    /**
     * A default selection is made only while nothing is selected: the first SEASON row, or else
     * the first SINGLE or SINGLE_GRID row. For example, with {SEASON: [s1, s2]} and no selection,
     * s1 becomes selected. That assignment already rebuilds, so one change here can rebuild
     * several times.
     */
    var episodeRowsMap: Map<Type, List<DetailsAssetRow>> by Delegates.observable<Map<Type, List<DetailsAssetRow>>>(emptyMap()) { _, _, newValue ->
        if (selectedRow == null) selectedRow = findSeasonRow(newValue)
        updateSelectedSeason()
        update()
    }

    var relatedRows: List<DetailsAssetRow> by Delegates.observable<List<DetailsAssetRow>>(emptyList()) { _, _, _ -> update() }

    /**
     * The season index is derived first, so the rebuild that follows shows the episode's season.
     */
    var episode: ShortAsset? by Delegates.observable<ShortAsset?>(null) { _, _, _ ->
        updateSelectedSeason()
        update()
    }

    /**
     * Private. It changes only through selectRowByKey, selectDefaultRow, clearRelatedRows and the
     * episodeRowsMap observer.
     */
    private var selectedRow: DetailsAssetRow? by Delegates.observable<DetailsAssetRow?>(null) { _, _, _ -> update() }

    /**
     * An index into the SEASON row list, not a season number. The value -1 asks
     * updateSelectedSeason to derive it from the episode. While it stays at the initial 0, no
     * derivation happens.
     */
    var selectedSeason: Int by Delegates.observable(0) { _, _, _ -> update() }

    var rentModel: RentModel? by Delegates.observable<RentModel?>(null) { _, _, _ -> }

    var isTabletLandscape: Boolean by Delegates.observable(false) { _, _, _ -> }

    var isAnyEpisodeRecorded: Boolean by Delegates.observable(false) { _, _, _ -> }

    /**
     * The list currently shown. update() replaces it only after the diff has been dispatched.
     */
    private val items = ArrayList<ItemData<Any>>()

    lateinit var callback: DetailsCallback

    /**
     * The next DetailsViewHolder bind reads this flag and resets it, which forces exactly one full
     * header bind with trailer restoration.
     */
    var trailerRestorePending: Boolean = false

    /**
     * Set only through updateXPosition.
     */
    var xPosition: Int? = null
        private set

    fun updateXPosition(position: Int) {
        xPosition = position
    }

    /**
     * True only for the strip built with TITLE_VIEW_HOLDER, not for the holder created for view
     * type 24.
     */
    fun isRelatedRowPosition(itemPosition: Int) : Boolean{
        return getItemViewType(itemPosition) == TITLE_VIEW_HOLDER
    }

    /**
     * Setting selectedRow to null triggers update(). That rebuild refills allRelatedRows from the
     * current rows but adds no strip, because addRelatedRows adds the strip only while a row is
     * selected.
     */
    fun clearRelatedRows() {
        allRelatedRows.clear()
        selectedRow = null
    }

    /**
     * Matches by key string among the rows registered by the last rebuild. An unknown key leaves
     * the selection as it was. Selecting the same row again still rebuilds, because observable
     * handlers run on every assignment.
     */
    fun selectRowByKey(key: String){
        val entry = allRelatedRows.entries.firstOrNull {it.key.key == key}
        if (entry != null){
            selectedRow = entry.key
        }
    }

    /**
     * Makes the same choice as the episodeRowsMap observer, but even when a row is already
     * selected. If the map has neither season nor single rows, the selection is kept.
     */
    fun selectDefaultRow() {
        findSeasonRow(episodeRowsMap)?.let { selectedRow = it }
    }

    /**
     * Returns the adapter position of the related-rows strip, or -1 when no row is selected and
     * the strip is absent.
     */
    fun resetAllRelatedRowsPosition() : Int {
        return items.indexOfFirst { itemData -> itemData.viewType == TITLE_VIEW_HOLDER }
    }


    /** The page's reminders, by the ids of their assets. */
    override suspend fun getReminders(): Result<List<RemindersController.Reminder>> =
        SuccessResult(reminders.map { RemindersController.Reminder(it) })

    fun setCurrentChannelValue(currentChannel: ShortChannel?) {
        this.currentChannel = currentChannel
    }

    /**
     * Injection must run first, because the action model and both labels need the translator.
     */
    init {
        ExApplication.appComponent.inject(this)
        detailsActionModel = DetailsActionModel(translator)
        recordLabel = translator.translateArgs("sg.ui.action.record")
        unscheduleLabel = translator.translateArgs("sg.ui.action.record.series.unschedule")
    }

    enum class Section {
        DETAILS_TITLE,
        DETAILS_RELATED_CONTENT
    }

    /**
     * An unchecked cast lets one bind path serve every holder type with the shared callback.
     */
    override fun onBindViewHolder(holder: ViewHolderBase<*, *>, position: Int) {
        (holder as? ViewHolderBase<Any, DetailsCallback>)?.bind(items[position], callback)
        if(holder is RelatedRowsViewHolder){
            positionOfRelatedRowsToRescroll = position
        }
    }

    /**
     * The payload list is passed on as Bundles, so each payload produced by an item's
     * payloadProvider is expected to be a Bundle.
     */
    override fun onBindViewHolder(holder: ViewHolderBase<*, *>, position: Int, payloads: List<Any>) {
        (holder as? ViewHolderBase<Any, DetailsCallback>)?.bind(items[position], callback, payloads as MutableList<Bundle>)
        if(holder is RelatedRowsViewHolder){
            positionOfRelatedRowsToRescroll = position
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderBase<*, *> {

        return when (viewType) {
            // Every view type constant must be distinct, since the first matching branch wins.
            // Header types are 0 and 100, and row types are 3 and 103.
            // Both orientations map to the header holder too, for the same reason as the rows below.
            DetailsViewHolder.viewTypeFor(isTabletLandscape),
            DetailsViewHolder.viewTypeFor(!isTabletLandscape) -> {
                DetailsViewHolder(DetailsHeaderView(translator, callback, assetDataCollector,
                        permissionManager, flavorConstants, detailsActionModel, parent.context))
            }

            // The branch values are computed from isTabletLandscape at creation time. An item
            // built before the orientation flag changed still carries the other orientation's
            // type, so both values must resolve here.
            RowViewHolder.viewTypeFor(isTabletLandscape),
            RowViewHolder.viewTypeFor(!isTabletLandscape)-> {
                RowViewHolder(
                    AssetRowView(
                        translator,
                        seriesVodSubtitleProvider,
                        callback,
                        parent.context
                    )
                )
            }

            // Both episode types build the same holder. The boolean tells it whether to use the
            // landscape layout.
            VIEW_TYPE_SINGLE_EPISODE,
            VIEW_TYPE_LANDSCAPE_EPISODE -> {

                EpisodeViewHolder(
                    parent,
                    translator,
                    preferredLocale.value,
                    flavorConstants,
                    viewType == VIEW_TYPE_LANDSCAPE_EPISODE,
                    permissionManager,
                    detailsActionModel,
                    callback
                )
            }

            // View type 24 also gets a related-rows holder, but one that is not kept in
            // currentBindedRelatedRow.
            24 -> {
                RelatedRowsViewHolder(
                    FloatingRelatedRow(
                        parent.context
                    )
                )
            }

            TITLE_VIEW_HOLDER -> {
                RelatedRowsViewHolder(
                    FloatingRelatedRow(
                        parent.context
                    )
                ).also { currentBindedRelatedRow = it }
            }

            VIEW_TYPE_SEASON -> {
                SeasonSelectorHolder(
                        parent,
                        translator
                )
            }

            // This type yields an empty fixed-height spacer.
            VIEW_TYPE_TVAPI_TRANSACTION -> {
                TitleViewHolderRow.create(parent.context)
            }

            else -> {
                // Any type not listed fails immediately instead of producing a holder that can't
                // bind.
                throw IllegalArgumentException("Received unsupported viewType '${viewType}'.")
            }
        }
    }

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int) = items[position].viewType

    /**
     * Items are built in a fixed order: header, strip, season selector, then the displayed row's
     * content. Because the header is first, position 0 is the header whenever an asset is set.
     */
    override fun update() {
        if (currentShortAsset == null) {
            return
        }

        val newItems = ArrayList<ItemData<Any>>()


        currentShortAsset?.asset?.let {asset ->
            addHeaderItem(asset, newItems)
        }

        addRelatedRows(newItems)
        // The selector shows only when the selected row is a SEASON row and the asset is not a
        // sport event. In addition, either more than one season must exist, or the single season
        // must have a non-blank title and a query. For example, one season with a blank title
        // hides it, while two seasons show it whatever their titles.
        val isSeasonVisible = shouldShowSeasonSelector(episodeRowsMap, (selectedRow)?.type,
                currentShortAsset?.asset?.sportEvent ?:false  )
        if (isSeasonVisible){
            val seasonRowOf = getSeasonRows(episodeRowsMap)
            if (seasonRowOf!=null){
                // The selector receives every season title plus the selected index.
                val seasonsItem = SeasonsItem(seasonRowOf.map { it.title }, selectedSeason)
                newItems.add(ItemData(VIEW_TYPE_SEASON, seasonsItem, payloadProvider = SeasonSelectorHolder.payloadProvider()))
            }
        }

        // This local shadows the property and holds the row whose content is shown. For a SEASON
        // selection it is the season at selectedSeason, otherwise the same-keyed row from the
        // freshly rebuilt allRelatedRows.
        val selectedRow = resolveDisplayedRow()
        // Episode items use the landscape holder only when the row's image type is LANDSCAPE.
        val isLandscape = selectedRow?.imageType== AdapterImageType.LANDSCAPE ||  false

        if (selectedRow!=null){
            if(selectedRow.type == Type.SINGLE_GRID){
                // A SINGLE_GRID row is shown as one item, keyed by the hash of its key.
                newItems.add(ItemData(RowViewHolder.viewTypeFor(isTabletLandscape), selectedRow, selectedRow.key.hashCode()))
            }else {
                addEpisodeItems(selectedRow, newItems, isLandscape)
            }
        }


        // calculateDiff runs synchronously against the old contents of items, which is why clear
        // and addAll come after it. Clearing first would make the diff start from an empty list.
        val callback = DiffCallback(items, newItems)
        DiffUtil.calculateDiff(callback).dispatchUpdatesTo(this)
        items.clear()
        items.addAll(newItems)

    }

    private fun addHeaderItem(asset: ShortAsset, newItems: ArrayList<ItemData<Any>>) {

        // For example, a ShortVod uses its own id even when an episode is set. A series asset with
        // episode E uses E's id, and without an episode it uses its own id.
        val assetId = (asset as? ShortVod)?.id ?: episode?.id ?: asset.id

        // Cast comes from the episode only when the button model asks for episode info and an
        // episode exists.
        val models = (if (buttonModel?.shouldShowEpisodeInfo == true) episode ?: asset else asset)
        // Cast entries are clickable only for VOD assets.
        val castData = buildCastData(models, models.type == AssetType.VOD)

        // The download action needs an asset from resolveEpisodeAsset that canDownload accepts,
        // and the shown asset (the episode, or else the asset) must have no parent id.
        val shouldShowDownloadActionView = (resolveEpisodeAsset(asset)?.canDownload(flavorConstants) == true) && (episode ?: asset).parentId() == null

        val detailsItem = buildDetailsItem(asset, assetId, castData, episode, shouldShowDownloadActionView)

        val viewType = DetailsViewHolder.viewTypeFor(isTabletLandscape)
        // The header is keyed by the DETAILS_TITLE ordinal, 0, where rows and episodes use hash
        // codes.
        newItems.add(ItemData(viewType, detailsItem, Section.DETAILS_TITLE.ordinal))
    }

    /**
     * With the defaults, as episode items use it, the item is looked up by the asset's own id,
     * with no cast data, no episode and no download view.
     */
    private fun buildDetailsItem(shortAsset: ShortAsset, infoAssetId: String = shortAsset.id, modalCastData: ModalCastData? = null,
                                  episode: ShortAsset? = null, shouldShowDownloadActionView: Boolean = false): DetailsItem {

        // For a channel, bookmarks are checked against its now-playing programme instead of the
        // channel.
        val header = if (shortAsset is ShortChannel) shortAsset.now as ShortEpg? else shortAsset

        // Every recording, reminder, download and marker lookup uses infoAssetId, and a missing
        // entry gives false or null. isRemindable also needs infoAssetId to equal the current id,
        // and seasons drops rows without a season number.
        return DetailsItem(
            shortAsset = shortAsset,
            isRemindable = resolveCurrentAssetId() == infoAssetId && buttonModel?.shouldShowEpisodeInfo == true,
            isFavourite = reminders.contains(infoAssetId),
            isRecorded = recordedAssets[infoAssetId]?.isRecorded ?: false,
            isDeletable = recordedAssets[infoAssetId]?.isDeletable ?: false,
            isCancellable = recordedAssets[infoAssetId]?.isScheduled ?: false,
            hasBookmark = hasBookmark(header),
            rentModel = rentModel,
            buttonModel = buttonModel,
            stopMarker = findStopMarker(infoAssetId),
            episode = episode,
            seasons = episodeRowsMap[Type.SEASON]?.mapNotNull{ it.seasonNumber } ?: emptyList(),
            cancelRecordingText = if (recordedAssets[infoAssetId]?.isScheduled == true) unscheduleLabel else recordLabel,
            posterImage = posterImage,
            titleImage = titleImage,
            removeRecordingText = translator.translateArgs("sg.ui.action.record.series.remove"),
            isAnyEpisodeRecorded = isAnyEpisodeRecorded,
            downloadState = downloads.find { it.info.content.assetId == infoAssetId }?.info?.downloadState?.state,
            progressOfDownload = progressStateMap[downloads.find { it.info.content.assetId == infoAssetId }?.info?.downloadId],
            shouldShowDownloadActionView = shouldShowDownloadActionView,
            channel = currentChannel,
            textForActionButton = translator.translateArgs("sg.ui.action.download"),
            isPlayable = callback.getAssetProvider().isPlayable(),
            castData = modalCastData
        )
    }


    /**
     * Each asset gets the current channel attached, the series title only if it shares the current
     * asset's parent id, and a fetched label. Items are keyed by the hash of the raw asset id.
     */
    private fun addEpisodeItems(detailsAssetsRow: DetailsAssetRow, newItems: java.util.ArrayList<ItemData<Any>>, isLandscape: Boolean) {
       for( asset in detailsAssetsRow.nextAssetsModel.assets ){

            val shortAsset = asset.withChannel(currentChannel)

            val displayedAsset = shortAsset.appendSeriesTitle(currentShortAsset?.asset?.takeIf {
                it.parentId() == asset.parentId()
            }?.seriesTitle())

            // applyAssetLabel blocks the calling thread once for each labeled asset in the row.
            val item = buildDetailsItem(applyAssetLabel(displayedAsset))
                .copy(withShortDescription = detailsAssetsRow.withShortDescription)
            newItems.add(ItemData(
                EpisodeViewHolder.viewTypeFor(isLandscape),
                item,
                asset.id.hashCode()
            ))
        }
    }

    // Returns the episode only when it has a stop marker, the asset itself for non-series assets
    private fun resolveEpisodeAsset(asset: ShortAsset): ShortAsset? {
        // For example, with episode "e1" and castingMarker ("e1", null), the episode is returned
        // even though it has no stored marker.
        if (asset is ShortSeriesVod) {
            val episode = episode ?: return null
            if (assetsWithMarkers[episode.id] == null && castingMarker?.first != episode.id) return null
            return episode
        }
        return asset
    }

    /**
     * Keeps only the credit entries at indices 0 to 2, in the map's iteration order. For example,
     * five credits yield three CreditData entries, all carrying rolesAsset's id.
     */
    private
    fun buildCastData(rolesAsset: ShortAsset, isRoleClickable: Boolean): ModalCastData {
        val castIds = arrayListOf<CreditData>()
        rolesAsset.credits()?.let {
            it.entries.forEachIndexed { index, entry ->
                if(index < MAX_CREDITS_INDEX)
                    castIds.add(CreditData(entry, rolesAsset.id, isRoleClickable))
            }
        }
        return ModalCastData(rolesAsset.title, castIds, sharedPrefs.castPreference())
    }

    private fun resolveDisplayedRow(): DetailsAssetRow? {
        // If selectedSeason is out of range or negative, getOrNull gives null and no episode items
        // are shown.
        if(selectedRow?.type == Type.SEASON) return seasonRowOf(selectedSeason)
        return findMatchingRelatedRow(selectedRow)
    }

    private fun findMatchingRelatedRow(selectedRow: DetailsAssetRow?): DetailsAssetRow? {
        // Matching by key returns the instance registered by this rebuild, even when the selection
        // holds an older object with the same key.
        return allRelatedRows.entries.firstOrNull { it.key.key == selectedRow?.key }?.key ?: selectedRow
    }

    /**
     * Takes an index into the SEASON list. Returns null when there is no SEASON list or the
     * position is out of range.
     */
    fun getSeasonTitle(position: Int): String? {
        return episodeRowsMap[Type.SEASON]?.getOrNull(position)?.title
    }

    private fun getSeasonRows(thisMap: Map<Type, List<DetailsAssetRow>>): List<DetailsAssetRow>? {
        return thisMap.entries.firstOrNull { it.key == Type.SEASON }?.value
    }

    private fun seasonRowOf(season: Int): DetailsAssetRow? {
        return getSeasonRows(episodeRowsMap)?.getOrNull(season)
    }

    /**
     * SEASON rows win. Otherwise the first non-empty entry that is SINGLE or SINGLE_GRID is used,
     * in map iteration order.
     */
    private fun findSeasonRow(thisMap: Map<Type, List<DetailsAssetRow>>): DetailsAssetRow? {
        return thisMap.entries.firstOrNull { it.key == Type.SEASON }?.value?.firstOrNull()
                    ?: thisMap.entries.firstOrNull { it.key == Type.SINGLE || it.key == Type.SINGLE_GRID}?.value?.firstOrNull()
    }

    /**
     * Acts only when selectedSeason is -1. For example, an episode of season 3 with season numbers
     * [1, 2, 3] gives index 2. A season of 0, null or negative searches for 0, and a miss is
     * coerced to index 0. With no SEASON list, it assigns -1 again.
     */
    private fun updateSelectedSeason(){
        if(selectedSeason != -1) return
        val seasonId = episode?.seasonNumber()?.takeIf { it > 0 } ?: 0
        val selectedSeason = episodeRowsMap[Type.SEASON]?.indexOfFirst { it.seasonNumber == seasonId }?.coerceAtLeast(0) ?: -1
        this.selectedSeason = selectedSeason
    }

    private fun findStopMarker(infoAssetId: String?): ShortStopMarker? {
        // The casting marker takes precedence over the stored marker of the same asset
        return castingMarker?.takeIf { it.first == infoAssetId }?.second ?: assetsWithMarkers[infoAssetId]
    }

    private fun shouldShowSeasonSelector(thisMap: Map<Type, List<DetailsAssetRow>>, selectedRowType: Type?, isSportEvent: Boolean): Boolean {
        val isImmediateSelectionVisible = selectedRowType == Type.SEASON && !isSportEvent
        val seasonRowOf = getSeasonRows(thisMap)
        val hasAnyValidSeason = seasonRowOf.let {
            if((it?.size ?: 0) <= 1)
                seasonRowOf?.getOrNull(0)?.let { season -> season.title.isNotBlank() && season.collectionRow.query != null } ?: false
            else true
        }
        return isImmediateSelectionVisible && hasAnyValidSeason
    }

    /**
     * Queries are collected in order: highlight row, episodes, single and grid rows, then related
     * rows. Rows without a query are still registered in allRelatedRows, but they don't appear in
     * the strip.
     */
    private fun addRelatedRows(newItems: ArrayList<ItemData<Any>>) {
        val allQueries = ArrayList<Pair<String, String>>()
        allRelatedRows.clear()

        expertModeHighlightRow?.let { row ->
            row.collectionRow.query?.let { allQueries.add(Pair(it, row.title)) }
            allRelatedRows[row] = { selectedRow -> callback.onCollectionRowSelected(selectedRow)}
        }
        // The first season stands for all seasons in the strip, using its key and a translated
        // label in place of a query.
        getSeasonRows(episodeRowsMap)?.firstOrNull()?.let { row ->
            allQueries.add(Pair(row.key, translator.translateArgs("sg.ui.action.episodes")))
            allRelatedRows[row] = { selectedRow -> callback.onEpisodeRowSelected(selectedRow)}

        }
        // When two rows are equal, a later put replaces the earlier row's callback.
        episodeRowsMap.forEach { (type, rows)->
            if(type == Type.SINGLE || type == Type.SINGLE_GRID){
                rows.forEach { row ->
                    row.collectionRow.query?.let { allQueries.add(Pair(it, row.title)) }
                    allRelatedRows[row] = { selectedRow -> callback.onEpisodeRowSelected(selectedRow)}
                }
            }
        }


        relatedRows.forEach{ row ->
            row.collectionRow.query?.let { allQueries.add(Pair(it, row.title)) }
            allRelatedRows[row] = { selectedRow -> callback.onRelatedRowSelected(selectedRow)}
        }

        // The strip is added only while a row is selected. Of type `TITLE_VIEW_HOLDER`, it is
        // created by the branch that records `currentBindedRelatedRow`.
        selectedRow?.let {
            // The strip receives every collected query pair plus the selected row's key.
            val relatedRowData = RelatedRowsItem(allQueries, it.key)
            newItems.add(ItemData(TITLE_VIEW_HOLDER, relatedRowData, Section.DETAILS_RELATED_CONTENT.ordinal, RelatedRowsViewHolder.payloadProvider()))
        }

    }

    companion object{
        private const val VIEW_TYPE_LANDSCAPE_EPISODE = 9
        private const val VIEW_TYPE_SINGLE_EPISODE = 7
        private const val VIEW_TYPE_SEASON = 8
        private const val VIEW_TYPE_TVAPI_TRANSACTION = 10
        private const val TITLE_VIEW_HOLDER = 12
        /**
         * Caps the cast list at three entries, since buildCastData keeps indices below this value.
         */
        private const val MAX_CREDITS_INDEX = 3
    }


    class DetailsViewHolder(itemView: View) : ViewHolderBase<DetailsItem, DetailsCallback>(itemView) {

        companion object{
            fun viewTypeFor(isTabletLandscape: Boolean): Int{
                return if (isTabletLandscape) viewTypeLandscape else viewTypePortrait
            }

            private const val viewTypeLandscape = 0
            private const val viewTypePortrait = 100
        }

        private var lastBoundItem: DetailsItem? = null

        override fun bind(itemData: ItemData<DetailsItem>, callback: DetailsCallback,
                          payloads : MutableList<Bundle>?) {

            // The holder reaches its adapter to read and clear trailerRestorePending.
            val adapter = bindingAdapter as? DetailsAdapter
            val headerView = itemView as? DetailsHeaderView

            val it = itemData.data
            val lastBoundItem = lastBoundItem

            val isTrailerRestoration = adapter?.trailerRestorePending == true
            if (isTrailerRestoration) adapter?.trailerRestorePending = false

            // A full bind happens on the first bind, on trailer restoration, or when anything
            // other than bookmark, download state or download progress changed. For example,
            // progress moving from 40 to 55 makes the copy equal to the new item, so only
            // updateActions runs.
            if (lastBoundItem == null || lastBoundItem.copy(hasBookmark = it.hasBookmark,
                    downloadState = it.downloadState, progressOfDownload = it.progressOfDownload) != it || isTrailerRestoration) {
                headerView?.bind(it, adapter, isTrailerRestoration)
            }
            else {
                headerView?.updateActions(it)
            }
            this.lastBoundItem = it
        }
    }

    class RowViewHolder(itemView: AssetRowView) : ViewHolderBase<DetailsAssetRow, DetailsCallback>(itemView) {
        companion object {
            private const val viewType = 3
            private const val landscapeViewType = 103

            @JvmStatic
            fun viewTypeFor(isTabletLandscape: Boolean) = if(isTabletLandscape) landscapeViewType else viewType
        }

        private val rowView: AssetRowView = itemView

        /**
         * Payloads are passed through, so the row view can apply partial updates.
         */
        override fun bind(itemData: ItemData<DetailsAssetRow>, callback: DetailsCallback,
                          payloads: MutableList<Bundle>?) {
            rowView.bind(itemData.data, callback, payloads)
        }

    }

    class TitleViewHolderRow(itemView: View) : ViewHolderBase<String, DetailsCallback>(itemView) {

        companion object {
            fun create(context: Context): TitleViewHolderRow {
                val view = View(context).apply {
                    // Full width, with the height from details_spacer_height truncated to whole
                    // pixels.
                    layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, context.resources.getDimension(
                        R.dimen.details_spacer_height).toInt())
                }
                return TitleViewHolderRow(view)
            }
        }

        override fun bind(itemData: ItemData<String>, callback: DetailsCallback,
                          payloads : MutableList<Bundle>?) {
            // Spacer only, nothing to bind
        }
    }


    /**
     * A null inset keeps the old value but still rebinds position 0, the header, which reads the
     * inset through index.
     */
    fun refreshTopInset(topInset: Int?) {
        topInset?.let { this.topInset = it }
        notifyItemChanged(0)
    }

    /**
     * Assigning the map does not rebuild, so new progress shows at the next update.
     */
    fun setProgressStateFrom(map: HashMap<String, Int>) {
        progressStateMap = map
    }

    /**
     * A bookmark matches the asset's id, the asset's parent id, or the channel asset's id. For
     * example, an episode with parent "s1" matches a bookmark with id "s1".
     */
    fun hasBookmark(asset: ShortAsset?, channelAsset: ShortAsset? = null): Boolean {
        if (bookmarks.isEmpty()) return false
        return bookmarks.any { result -> (result.id == asset?.id) || result.id == asset?.parentId() || result.id == channelAsset?.id }
    }

    /**
     * The label is fetched with runBlocking on the caller's thread. Only the five listed types get
     * a copy with the new label, and any other LabeledAsset is returned unchanged.
     */
    private fun applyAssetLabel(c: ShortAsset): ShortAsset {
        if(c !is LabeledAsset) return c
        val label = runBlocking { callback.getAssetProvider().fetchLabel(c.assetLabel) }
        return when(c){
            is ShortChannel -> c.copy(assetLabel = label)
            is ShortEpg -> c.copy(assetLabel = label)
            is ShortVod -> c.copy(assetLabel = label)
            is ShortSeriesVod -> c.copy(assetLabel = label)
            is ShortSeriesEpg -> c.copy(assetLabel = label)
            else -> {
                c
            }
        }
    }

    /**
     * Every holder receives this single callback. openAsset forwards to openAssetDetails unless an
     * implementation overrides it.
     */
    interface DetailsCallback: AssetRowView.AssetRowCallback, SeasonSelectorHolder.SeasonClickListener, FloatingRelatedRow.Callback {
        fun getAssetProvider(): DetailsViewModel
        fun openAssetDetails(shortAsset: ShortAsset)

        /** A related asset is opened on its own details page. */
        fun openAsset(shortAsset: ShortAsset) = openAssetDetails(shortAsset)
        fun setLoading(isLoading: Boolean)
        fun finishScreen()
        fun playAsset(shortAsset: ShortAsset)
        fun refreshView()
        fun startActivityIntent(intent: Intent?)
        fun recordPvr(shortRecordPvr: ShortPvr)
        fun showRentDialog(rentModel: RentModel)
        fun showActions(actions: List<DetailsActionView.Action>, asset: ShortAsset)
        fun setActionsVisible(visible: Boolean)
        fun onAssetClicked(shortAsset: ShortAsset)
        fun playAssetWithPlaylist(shortAsset: ShortAsset, autoPlay: Boolean, playlist: String)
        fun showTrailer(shortAsset: ShortAsset)
        fun onMarkerStatusChanged(isMarkerStatusChanged: Boolean)
        fun onCollectionRowSelected(detailsAssetRow : DetailsAssetRow)
        fun onEpisodeRowSelected(detailsAssetRow : DetailsAssetRow)
        fun onSeriesSelected(shortAsset: ShortAsset)
        fun showDownloadState(state: DownloadState, shortAsset: ShortAsset, clickableCallback: (isClickable : Boolean) -> Unit)
        fun goToNewDetails(asset: ShortAsset, autoPlay: Boolean = false)
        fun showTitle(title: String)
        fun setShowEpisodes(shouldShow : Boolean)
        fun onAssetRecorded(shortAsset : ShortAsset)
        fun updateItem(detailsItem : DetailsItem)
        fun canPlay(): Boolean
        fun reloadData()
    }
}
