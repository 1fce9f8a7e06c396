/*
 * Extends ChannelListViewModel with BouquetChannelModel items and passes most constructor
 * arguments to it; only epgController, preferredLocale and broadcastIntents are kept here. The
 * base class holds the channel list, chosen filters, entitlements and loaders, while this class
 * overrides buildChannelItem and createChannelItems to decide the items and adds guide state and
 * thin wrappers that start the base loaders.
 */
package app.di.tvguide

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.config.ConfigSource
import app.data.AssetTransaction
import app.entitlements.EntitlementsController
import app.favourites.FavouriteRepository
import app.mapping.AssetLabelsProvider
import app.norvator.tv.norvator.model.asset.AssetLabelsRules
import app.norvator.tv.norvator.model.channel.BouquetChannelModel
import app.norvator.tv.norvator.model.tvapi.ShortEpg
import app.norvator.tv.norvator.model.tvapi.ViewState
import app.norvator.tv.norvator.model.tvapi.getData
import app.npvr.NpvrManager
import app.settings.store.BroadcastIntentMap
import app.settings.store.UserPreferences
import channels.ChannelListViewModel
import controllers.BouquetController
import controllers.EpgController
import controllers.RecordingsController
import controllers.RemindersController
import filter.ChannelFilter
import kotlinx.coroutines.flow.StateFlow
import java.util.Locale

/**
 * The TV guide: the bouquet's channels under the chosen filters, each with its programmes of the
 * day, the time the guide is scrolled to and the channel it was left at.
 */
class GuideViewModel(
    tvApiTransaction: AssetTransaction,
    bouquetController: BouquetController,
    private val epgController: EpgController,
    entitlementsController: EntitlementsController,
    recordingsController: RecordingsController,
    remindersController: RemindersController,
    assetLabelsProvider: AssetLabelsProvider,
    favouritesManager: FavouriteRepository,
    npvrManager: NpvrManager,
    flavorConstants: ConfigSource,
    sharedPrefs: UserPreferences,
    val preferredLocale: StateFlow<Locale>,
    val broadcastIntents: BroadcastIntentMap
) : ChannelListViewModel<BouquetChannelModel>(
    tvApiTransaction,
    bouquetController,
    epgController,
    entitlementsController,
    recordingsController,
    remindersController,
    assetLabelsProvider,
    favouritesManager,
    npvrManager,
    flavorConstants,
    sharedPrefs
) {

    /** The time the guide's reels show, kept while the guide is away. */
    val scrollTimeStampModel: ScrollTimestamp = ScrollTimestamp.Timestamp()

    /**
     * A getter, so it always exposes the base class's current channelsData.
     */
    val viewState: LiveData<ViewState<List<BouquetChannelModel>>>
        get() = channelsData

    /** The channel the guide was left at. */
    val channelIndex: LiveData<Int?> = MutableLiveData(sharedPrefs.getCurrentChannelIndex())

    /** Loads the channels again under [filter], or under the default filter without one. */
    fun loadChannels(filter: ChannelFilter?) = downloadData(filter?.let { arrayListOf(it) })

    /**
     * Reloads the reminders only, not the channel list.
     */
    fun onReminderChanged() = loadReminders()

    /**
     * Reloads the recordings only, not the channel list.
     */
    fun onNpvrRefreshed() = loadRecordings()

    /**
     * Gives an empty list whenever getData yields null, so a failed call and an empty span look
     * alike to callers.
     */
    suspend fun programsFor(channelId: String, from: Long, until: Long): List<ShortEpg> =
        epgController.getPrograms(channelId, from, until).getData().orEmpty()

    /**
     * Each channel is its own list item; the label rules are not applied here.
     */
    override fun buildChannelItem(channel: BouquetChannelModel, rules: AssetLabelsRules) = channel

    /**
     * The channels the filters let through: with a title filter only the channels the user may
     * watch, those without offers or with an offer among the user's entitlements.
     */
    override fun createChannelItems(): List<BouquetChannelModel> {
        // Without a Title filter every channel passes, returned as a copy of allChannels.
        if (chosenFilters.none { it is ChannelFilter.Title }) return allChannels.toList()
        // With no known entitlements, only channels without deals pass.
        val offers = entitlementsOfferIds.orEmpty()
        return allChannels.filter { channel ->
            val deals = channel.channelAsset.deals.orEmpty()
            // With offers {A}, a channel with deals [B, A] passes, one with [B] is left out and
            // one with no deals passes.
            deals.isEmpty() || deals.any { it.id in offers }
        }
    }
}
