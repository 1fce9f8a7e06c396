/*
 * Models a details page as the screens consume it. CurrentAssetInfo holds the asset being shown;
 * its ButtonModel and RentModel stay null until they are loaded. DetailsItem gathers everything
 * one entry displays, and most of its fields default to off or empty, so a caller sets only what
 * it knows. DetailsAssetRow ties a row's CollectionRow query to the NextAssetsModel page loaded
 * for it. ModalCastData groups CreditData entries, each built from a role-to-names map entry.
 * CastAsset bundles what a cast session needs to start playback.
 */
package app.norvator.tv.norvator.model.tvapi

import app.norvator.tv.norvator.model.tvapi.response.ShortStopMarker
import app.norvator.tv.norvator.model.vod.ButtonModel
import app.norvator.tv.norvator.model.vod.RentModel
import tv.norvator.download_to_go.exoplayer.model.DownloadState

/**
 * The asset a details page shows, with its main button and rental once it is loaded.
 */
data class CurrentAssetInfo(val asset: ShortAsset, val buttonModel: ButtonModel? = null, val rentModel: RentModel? = null)

/**
 * A row of a details page: the query behind it ([collectionRow]), how it is shown and the assets
 * loaded so far.
 */
data class DetailsAssetRow(
    val key: String,
    val type: Type,
    val title: String,
    val collectionRow: CollectionRow,
    val imageType: AdapterImageType,
    val nextAssetsModel: NextAssetsModel,
    val withShortDescription: Boolean = false,
    val seasonNumber: Int? = null,
    val isExpertModeQuery: Boolean = false
) {
    /**
     * A season's episode list, a single list, or a single list shown as a grid.
     */
    enum class Type {
        SEASON,
        SINGLE,
        SINGLE_GRID
    }
}

/**
 * A person entry of the cast: the role with its names, the asset it belongs to and whether it
 * opens a search.
 */
data class CreditData(
    val entry: Map.Entry<String, List<String>>,
    val assetId: String,
    val clickable: Boolean
)

/**
 * The cast shown on a details page.
 */
data class ModalCastData(
    val title: String,
    val credits: List<CreditData>,
    val castPref: Boolean
)

/**
 * Everything one entry of a details page shows: the asset or episode, its buttons, rental,
 * recording, bookmark, download and stop-marker state, and the texts for its actions.
 */
data class DetailsItem(
    val shortAsset: ShortAsset,
    val isRemindable: Boolean = false,
    val isFavourite: Boolean = false,
    val isRecorded: Boolean = false,
    val isDeletable: Boolean = false,
    val isCancellable: Boolean = false,
    val hasBookmark: Boolean = false,
    val rentModel: RentModel? = null,
    val buttonModel: ButtonModel? = null,
    val stopMarker: ShortStopMarker? = null,
    val episode: ShortAsset? = null,
    val seasons: List<Int> = emptyList(),
    val cancelRecordingText: String = "",
    val posterImage: AssetImage? = null,
    val titleImage: AssetImage? = null,
    val removeRecordingText: String = "",
    val isAnyEpisodeRecorded: Boolean = false,
    val downloadState: DownloadState? = null,
    val progressOfDownload: Int? = null,
    val shouldShowDownloadActionView: Boolean = false,
    val channel: ShortChannel? = null,
    val textForActionButton: String = "",
    val isPlayable: Boolean = false,
    val castData: ModalCastData? = null,
    val withShortDescription: Boolean = false,
    val availabilityText: String? = null
) {
    /**
     * Reads the same list as seasons under another name; it is empty unless seasons is given.
     */
    val listOfSeasonNumbers: List<Int>
        get() = seasons

    /**
     * Alias of castData: both names read one value, so a copy that sets castData changes both.
     */
    val modalCastData: ModalCastData?
        get() = castData

    /**
     * True while the shown programme is on air.
     */
    val isLive: Boolean
        get() = (episode ?: shortAsset).isLiveStream()
}

/**
 * What a cast session plays: the asset, its channel or series, the stream type and the playlist
 * it was started from.
 */
data class CastAsset(
    val asset: ShortAsset,
    val channel: ShortChannel?,
    val seriesData: ShortAsset?,
    val streamType: StreamType,
    val playlist: String?
)
