/*
 * Holds the analytics fields that describe where a screen or asset was reached from. Implementers
 * must store the first group of fields. The setter helpers write a tile's row facts into these
 * shared fields, so reading them back means reading the field each helper targets.
 */
package amplitude

/**
 * Where a screen or an asset was reached from, as analytics reports it.
 */
interface AmplitudeParams {
    /**
     * Required: every implementer must back these fields with storage.
     */
    var previousPage: String?
    var amplitudeFeedName: String?
    var amplitudeFeedId: String?
    var amplitudeFeedPos: String?
    var amplitudeContentPos: String?
    var amplitudeSearchQuery: String?
    var amplitudeSearchResultCount: String?
    var amplitudeResultVodCount: String?
    var amplitudeSearchItemPosition: String?
    var tvApiDiscoveryRowPosition: String?

    // The source and playback details below are kept only by holders that override them; the
    // others report none and ignore what is set.
    var sourceScreen: String?
        get() = null
        set(_) {}
    var sourceRow: String?
        get() = null
        set(_) {}
    var sourceColumn: String?
        get() = null
        set(_) {}
    var sourceSection: String?
        get() = null
        set(_) {}
    var sourceQuery: String?
        get() = null
        set(_) {}
    var sourceName: String?
        get() = null
        set(_) {}
    var channelZappingId: String?
        get() = null
        set(_) {}
    var channelName: String?
        get() = null
        set(_) {}
    var assetTitle: String?
        get() = null
        set(_) {}
    var seasonName: String?
        get() = null
        set(_) {}
    var episodeName: String?
        get() = null
        set(_) {}

    // What a tile reports about its row, kept in the fields above: the page it was seen on, the
    // row as the feed (title, id, internal id), the tile's position and the row's size.
    fun setDeviceName(name: String?) { previousPage = name }
    /**
     * The row title is stored as the feed name.
     */
    fun setRowTitle(title: String?) { amplitudeFeedName = title }
    fun setRowId(id: String?) { amplitudeFeedId = id }
    /**
     * Writes sourceRow, so the internal id is lost on holders that do not override sourceRow.
     */
    fun setInternalId(id: String?) { sourceRow = id }
    /**
     * The tile's position is stored as the content position.
     */
    fun setPosition(position: String?) { amplitudeContentPos = position }
    fun setAssetsCount(count: String?) { amplitudeResultVodCount = count }
}

/**
 * Lets code that uses the name AmplitudeParamsInterface refer to the same type.
 */
typealias AmplitudeParamsInterface = AmplitudeParams
