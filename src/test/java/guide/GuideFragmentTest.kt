package guide

import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import app.di.tvguide.channels
import app.di.tvguide.model
import app.di.tvguide.openGuide
import app.norvator.tv.norvator.tvapi.discovery.asset
import app.norvator.tv.norvator.tvapi.discovery.assets
import app.norvator.tv.norvator.tvapi.discovery.component
import app.norvator.tv.norvator.tvapi.discovery.hostScreen
import app.norvator.tv.norvator.tvapi.discovery.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.TvApiServer

@RunWith(RobolectricTestRunner::class)
class GuideFragmentTest {

    @get:Rule
    val tvApi = TvApiServer()

    @Test
    fun theGuideKeepsTheChannelItWasLeftAtAndBackFirstReturnsToTheFirstChannel() {
        val page = openGuide(tvApi)
        waitUntil { page.channels.adapter?.itemCount == 3 }
        assertFalse(page.onBackPressed())
        val layout = page.channels.layoutManager as LinearLayoutManager
        layout.scrollToPositionWithOffset(1, 0)
        waitUntil { layout.findFirstVisibleItemPosition() == 1 }
        hostScreen.pause()
        assertEquals(1, component.getUserPreferences().getCurrentChannelIndex())
        assertTrue(page.onBackPressed())
    }

    @Test
    fun aReminderBroadcastReloadsTheRemindersTheGuideShows() {
        val page = openGuide(tvApi)
        waitUntil { page.model.remindersAssets == emptyList<String>() }
        tvApi.answer("GET", "assets", assets(asset("r1")))
        component.broadcastIntentMap.post(Intent("app.norvator.tv.online.Reminder"))
        waitUntil { page.model.remindersAssets == listOf("r1") }
    }
}
