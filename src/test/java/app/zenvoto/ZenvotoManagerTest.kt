package app.zenvoto

import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import app.analytics.AnalyticsTracker.PageType
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.consumable.Consumable
import app.zenvoto.event.ZenvotoEvent
import app.zenvoto.event.ZenvotoEventBuilder
import com.emarsys.Emarsys
import com.emarsys.Message
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ZenvotoManagerTest {

    private val app = RuntimeEnvironment.getApplication()
    private val prefs = ExApplication.appComponent().getUserPreferences()
    private val badge = MutableStateFlow(0)

    /** The service as the module builds it, for a push account with contact field 3. */
    private val zenvoto = ZenvotoModule().provideZenvotoHelper(
        app, MutableStateFlow(Consumable(ZenvotoEvent("", emptyMap()))), ZenvotoEventBuilder(), prefs, badge,
        CoroutineScope(Dispatchers.Main), ZenvotoModule().provideCredentialsProvider(3, "app-code"), MutableStateFlow("")
    )

    private fun setUp(): Boolean {
        prefs.userName = "user-1"
        prefs.isContactFieldEnabled = true
        prefs.isPushEnabled = true
        return zenvoto.initialise().also { shadowOf(Looper.getMainLooper()).idle() }
    }

    private fun lastEvent() = Emarsys.trackedEvents.last()

    @Test
    fun setUpRegistersTheContactInTheCredentialsField() {
        assertTrue(setUp())
        assertEquals(3 to "user-1", Emarsys.contact)
        val channels = (app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).notificationChannels
        assertEquals(listOf("1", "2"), channels.map { it.id }.sorted())
    }

    @Test
    fun eventsReachTheServiceOnlyOnceSetUp() {
        val before = Emarsys.trackedEvents.size
        zenvoto.logout()
        assertEquals(before, Emarsys.trackedEvents.size)
        setUp()
        zenvoto.trackPageView(PageType.OPEN_SOURCE_LIBS, "about")
        assertEquals("access_open_source_libs" to mapOf("page_id" to "about"), lastEvent())
        zenvoto.trackAsset("Film", null, "Saga")
        assertEquals("play" to mapOf("asset_title" to "Film", "series_title" to "Saga"), lastEvent())
        zenvoto.setUserState(null, "active")
        assertEquals("user_status" to mapOf("user_status" to "active"), lastEvent())
    }

    @Test
    fun theInboxIsKeptForItsExpiryAndHiddenMessagesDoNotCount() = runBlocking {
        setUp()
        prefs.inboxExpiryMillis = 60_000
        Emarsys.messageInbox.messages.apply {
            clear()
            add(Message("m1", "Hi", "body", 0))
            add(Message("m2", "Old", "body", 0, listOf(EventTag.HIDDEN.tag)))
        }
        assertEquals(2, zenvoto.getMessages().size)
        assertEquals(1, badge.value)
        Emarsys.messageInbox.messages.add(Message("m3", "New", "body", 0))
        assertEquals(1, zenvoto.getBadgeCount())
        prefs.inboxExpiryMillis = 0
        zenvoto.getMessages()
        Emarsys.messageInbox.messages.add(Message("m4", "Newer", "body", 0))
        assertEquals(3, zenvoto.getBadgeCount())
        assertTrue(zenvoto.containsTag("m1", EventTag.HIDDEN))
        assertEquals("Hi", zenvoto.getMessage("m1")?.title)
    }

    @Test
    fun pushFollowsTheTokenAndTheSetting() {
        setUp()
        zenvoto.setPushToken("fcm-token")
        assertEquals("fcm-token", Emarsys.push.pushToken)
        zenvoto.setPushEnabled(false)
        assertTrue(Emarsys.inApp.isPaused)
        assertFalse(zenvoto.initialise(null, false))
        assertNull(Emarsys.push.pushToken)
        assertNull(Emarsys.contact)
    }
}
