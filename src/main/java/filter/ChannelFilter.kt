/*
 * Models a channel-list filter, either titled or per day, each with a selection flag that only
 * select changes.
 */
package filter

/**
 * A filter of the channel list: the list's title filter (for example "available channels"), or
 * a day filter. A filter is applied while it is selected.
 */
sealed class ChannelFilter {

    /**
     * The private setter leaves select as the only writer.
     */
    var isSelected: Boolean = false
        private set

    fun select(selected: Boolean) {
        isSelected = selected
    }

    data class Title(val title: String) : ChannelFilter()

    class Day : ChannelFilter()

    /** What a recording covers, as the record event reports it. */
    enum class RecordType { SINGLE, SERIES }
}
