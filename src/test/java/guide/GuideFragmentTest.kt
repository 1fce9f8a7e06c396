/*
 * Exercises the guide page, opened through Robolectric against a test server. The tests cover the
 * channel list built from the live-TV collection, the channel the page remembers when left, and
 * the reloads that intents posted to the component's broadcast map set off. The first test answers
 * every request itself. The others rely on openGuide's data, in which three channels show and c1
 * is a favourite. The last two tests show that recordings load only with the NPVR variant
 * supported and a network that has internet capability; otherwise the recorded list stays null.
 */
package guide

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.recyclerview.widget.LinearLayoutManager
import app.di.tvguide.channels
import app.di.tvguide.model
import app.di.tvguide.openGuide
import app.norvator.tv.norvator.tvapi.discovery.asset
import app.norvator.tv.norvator.tvapi.discovery.assets
import app.norvator.tv.norvator.tvapi.discovery.component
import app.norvator.tv.norvator.tvapi.discovery.hostScreen
import app.norvator.tv.norvator.tvapi.discovery.openPage
import app.norvator.tv.norvator.tvapi.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import pvr.PvrVariant
import org.junit.Test
import org.junit.runner.RunWith
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import testing.TvApiServer

@RunWith(RobolectricTestRunner::class)
class GuideFragmentTest {

    @get:Rule
    val tvApi = TvApiServer()

    @Test
    fun theGuideListsTheChannelsOfTheLiveTvCollection() {
        // The collection's query selects channels, which the assets answer supplies as c1 and c2;
        // entitlements and favourites are answered empty.
        tvApi.answer("GET", "collections/livetv", """{"collections":[{"title":"Channels","query":"type=channel"}]}""")
        tvApi.answer("GET", "assets", assets(asset("c1", "channel"), asset("c2", "channel")))
        tvApi.answer("GET", "entitlements", """{"offers":[]}""")
        tvApi.answer("GET", "favourites", """{"assets":[]}""")
        val page = openPage<GuideFragment>(tvApi, "guide", "GUIDE")
        waitUntil { page.channels.adapter?.itemCount == 2 }
    }

    @Test
    fun theGuideKeepsTheChannelItWasLeftAtAndBackFirstReturnsToTheFirstChannel() {
        val page = openGuide(tvApi)
        waitUntil { page.channels.adapter?.itemCount == 3 }
        // At the first channel, back is not consumed.
        assertFalse(page.onBackPressed())
        val layout = page.channels.layoutManager as LinearLayoutManager
        layout.scrollToPositionWithOffset(1, 0)
        waitUntil { layout.findFirstVisibleItemPosition() == 1 }
        // Pausing the host stores the first visible position, 1, as the current channel index.
        hostScreen.pause()
        assertEquals(1, component.getUserPreferences().getCurrentChannelIndex())
        // Away from the first channel, back is consumed so that it returns to the first one.
        assertTrue(page.onBackPressed())
    }

    @Test
    fun theBroadcastsReloadTheRemindersFavouritesAndRecordingsTheGuideShows() {
        // NPVR support plus an active network with internet capability: both are set here, and the
        // last test, which sets neither, gets no recordings.
        component.getUserPreferences().supportedPvrVariants = listOf(PvrVariant.NPVR)
        val connectivity = component.getApplication().getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
        val page = openGuide(tvApi)
        waitUntil { page.model.remindersAssets == emptyList<String>() && page.model.recordedAssets == emptyList<String>() && page.model.favoriteChannels == listOf("c1") }
        // From here every assets request returns r1, so reminders and recordings both reload to
        // r1.
        tvApi.answer("GET", "assets", assets(asset("r1")))
        // A favourite set elsewhere, as the details page sets it.
        tvApi.answer("PATCH", "favourites")
        tvApi.answer("GET", "favourites", """{"assets":["c1","c3"]}""")
        // Runs in the page's view scope and is awaited, so the PATCH and the new favourites answer
        // are used before the broadcasts go out.
        val set = page.viewLifecycleOwner.lifecycleScope.launch { component.favouriteRepository.setFavourite(true, "c3") }
        waitUntil { set.isCompleted }
        // One intent per action: reminders, favourites and the NPVR refresh.
        for (action in listOf("app.norvator.tv.online.Reminder", "favoritesChanged", "app.norvator.tv.norvator.npvr.NpvrManager.RefreshNpvr")) {
            component.broadcastIntentMap.post(Intent(action))
        }
        waitUntil { page.model.remindersAssets == listOf("r1") }
        waitUntil { page.model.recordedAssets == listOf("r1") }
        waitUntil { page.model.favoriteChannels == listOf("c1", "c3") }
    }

    @Test
    fun withoutNetworkRecordingNoRecordingsLoad() {
        val page = openGuide(tvApi)
        tvApi.answer("GET", "assets", assets(asset("r1")))
        // The NPVR refresh is posted too, yet only the reminders reload.
        component.broadcastIntentMap.post(Intent("app.norvator.tv.norvator.npvr.NpvrManager.RefreshNpvr"))
        component.broadcastIntentMap.post(Intent("app.norvator.tv.online.Reminder"))
        waitUntil { page.model.remindersAssets == listOf("r1") }
        assertNull(page.model.recordedAssets)
    }
}
