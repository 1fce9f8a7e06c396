package filter

import androidx.lifecycle.ViewModel

/**
 * The channel filter chosen in the TV guide. It outlives the guide's views, so a guide built
 * again shows the channels under the same filter.
 */
class ChannelFilterViewModel : ViewModel() {

    /** The chosen filter; null for the default one. */
    var selectedFilter: ChannelFilter? = null
}
