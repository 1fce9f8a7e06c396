/*
 * Tests the messaging helper that EmarsysModule builds, reading back what the Emarsys object
 * recorded: tracked events, contact, message inbox, push token and in-app state. setUp fills the
 * preferences the helper uses (user name, contact field, push enabled), then calls initialise and
 * idles the main looper so work posted there has run. The tests check that initialise registers
 * the contact and notification channels and that events go out only after it. They also check how
 * the inbox cache and badge follow the expiry preference and the hidden tag, and that switching
 * push off clears token and contact.
 */
package app.zenvoto

import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import app.analytics.AnalyticsTracker.PageType
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.consumable.Consumable
import app.zenvoto.event.EmarsysEvent
import app.zenvoto.event.EmarsysEventBuilder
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
class EmarsysManagerTest {

    private val app = RuntimeEnvironment.getApplication()
    private val prefs = ExApplication.appComponent().getUserPreferences()
    /**
     * Receives the count of visible messages that getMessages publishes.
     */
    private val badge = MutableStateFlow(0)

    /** The service as the module builds it, for a push account with contact field 3. */
    private val manager = EmarsysModule().provideEmarsysHelper(
        app, MutableStateFlow(Consumable(EmarsysEvent("", emptyMap()))), EmarsysEventBuilder(), prefs, badge,
        CoroutineScope(Dispatchers.Main), EmarsysModule().provideCredentialsProvider(3, "app-code"), MutableStateFlow("")
    )

    /**
     * Returns initialise's result; idling the main looper afterwards lets the asserts see work it
     * posted to the main thread.
     */
    private fun setUp(): Boolean {
        prefs.userName = "user-1"
        prefs.isContactFieldEnabled = true
        prefs.isPushEnabled = true
        return manager.initialise().also { shadowOf(Looper.getMainLooper()).idle() }
    }

    private fun lastEvent() = Emarsys.trackedEvents.last()

    @Test
    fun setUpRegistersTheContactInTheCredentialsField() {
        assertTrue(setUp())
        // The contact is set in field 3, the number given to the credentials provider, with the
        // user name as value.
        assertEquals(3 to "user-1", Emarsys.contact)
        val channels = (app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).notificationChannels
        // Two notification channels, "1" and "2"; sorting makes the check independent of creation
        // order.
        assertEquals(listOf("1", "2"), channels.map { it.id }.sorted())
    }

    @Test
    fun eventsReachTheServiceOnlyOnceSetUp() {
        val before = Emarsys.trackedEvents.size
        // Before initialise, logout tracks nothing.
        manager.logout()
        assertEquals(before, Emarsys.trackedEvents.size)
        setUp()
        manager.trackPageView(PageType.OPEN_SOURCE_LIBS, "about")
        assertEquals("access_open_source_libs" to mapOf("page_id" to "about"), lastEvent())
        // The null argument leaves its key out: only asset_title and series_title reach the event.
        manager.trackAsset("Film", null, "Saga")
        assertEquals("play" to mapOf("asset_title" to "Film", "series_title" to "Saga"), lastEvent())
        manager.setUserState(null, "active")
        assertEquals("user_status" to mapOf("user_status" to "active"), lastEvent())
    }

    @Test
    fun theInboxIsKeptForItsExpiryAndHiddenMessagesDoNotCount() = runBlocking {
        setUp()
        // With a 60 000 ms expiry, the list getMessages fetches is kept for later calls.
        prefs.inboxExpiryMillis = 60_000
        Emarsys.messageInbox.messages.apply {
            clear()
            add(Message("m1", "Hi", "body", 0))
            add(Message("m2", "Old", "body", 0, listOf(EventTag.HIDDEN.tag)))
        }
        assertEquals(2, manager.getMessages().size)
        // m2 carries the hidden tag, so only m1 counts: 1.
        assertEquals(1, badge.value)
        Emarsys.messageInbox.messages.add(Message("m3", "New", "body", 0))
        // m3 is not counted yet, because the count comes from the kept list, which has not
        // expired.
        assertEquals(1, manager.getBadgeCount())
        prefs.inboxExpiryMillis = 0
        manager.getMessages()
        Emarsys.messageInbox.messages.add(Message("m4", "Newer", "body", 0))
        // With expiry 0 the inbox is read afresh: m1, m3 and m4 count and the hidden m2 does not,
        // giving 3.
        assertEquals(3, manager.getBadgeCount())
        assertTrue(manager.containsTag("m1", EventTag.HIDDEN))
        assertEquals("Hi", manager.getMessage("m1")?.title)
    }

    @Test
    fun pushFollowsTheTokenAndTheSetting() {
        setUp()
        manager.setPushToken("fcm-token")
        assertEquals("fcm-token", Emarsys.push.pushToken)
        // Switching push off pauses in-app messages.
        manager.setPushEnabled(false)
        assertTrue(Emarsys.inApp.isPaused)
        // initialise called with null and false returns false, and the push token and contact end
        // up null.
        assertFalse(manager.initialise(null, false))
        assertNull(Emarsys.push.pushToken)
        assertNull(Emarsys.contact)
    }
}
