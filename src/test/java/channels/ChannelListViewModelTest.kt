/*
 * Checks which channels the channel-list model shows, depending on the offers named in the
 * entitlements answer. With offer o9 only c1, c3 and c4 show; a Day filter lists all four, and a
 * Title filter "available" returns to the three. With offer o1 all four show, so c2 becomes
 * available through that offer.
 */
package channels

import app.di.tvguide.model
import app.di.tvguide.openGuide
import app.norvator.tv.norvator.model.channel.BouquetChannelModel
import app.norvator.tv.norvator.model.tvapi.ViewState
import app.norvator.tv.norvator.tvapi.waitUntil
import filter.ChannelFilter
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.TvApiServer

@RunWith(RobolectricTestRunner::class)
class ChannelListViewModelTest {

    @get:Rule
    val tvApi = TvApiServer()

    @Test
    fun theAvailableChannelsAreThoseFreeOrOfTheUsersOffersAndADayFilterListsAll() {
        val model = openGuide(tvApi, entitlements = """{"offers":[{"id":"o9"}]}""").model
        // The ids shown, or null while the state is not Populated.
        fun shown() = (model.channelsData.value as? ViewState.Populated<List<BouquetChannelModel>>)?.data?.map { it.channelAsset.id }
        waitUntil { shown() == listOf("c1", "c3", "c4") }
        model.setFilters(listOf(ChannelFilter.Day()), false)
        waitUntil { shown() == listOf("c1", "c2", "c3", "c4") }
        model.setFilters(listOf(ChannelFilter.Title("available")), false)
        waitUntil { shown() == listOf("c1", "c3", "c4") }
    }

    @Test
    fun anOfferOfTheUserMakesItsChannelAvailable() {
        val model = openGuide(tvApi, entitlements = """{"offers":[{"id":"o1"}]}""").model
        waitUntil { (model.channelsData.value as? ViewState.Populated<List<BouquetChannelModel>>)?.data?.size == 4 }
    }
}
