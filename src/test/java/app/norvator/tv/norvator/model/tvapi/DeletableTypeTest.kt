/*
 * Pins three things about DeletableType: which kinds must reload after a change to a kind, how a
 * kind is written to and read back from intents and bundles under the DELETABLE key by its API
 * name, and how a reminders query path is recognised.
 */
package app.norvator.tv.norvator.model.tvapi

import android.content.Intent
import android.os.Bundle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DeletableTypeTest {

    @Test
    fun aKindIsReloadedForItsOwnChangesAndBookmarksAndRecordingsAlsoForMarkers() {
        // Maps each kind to the kinds t for which kind.isUpdateRequired(t) holds, in declaration
        // order, so the expected lists pin that order too.
        val reloaded = DeletableType.values().associateWith { kind -> DeletableType.values().filter(kind::isUpdateRequired) }
        assertEquals(listOf(DeletableType.BOOKMARK, DeletableType.MARKERS), reloaded[DeletableType.BOOKMARK])
        assertEquals(listOf(DeletableType.RECORDINGS, DeletableType.MARKERS), reloaded[DeletableType.RECORDINGS])
        assertEquals(listOf(DeletableType.FAVORITES), reloaded[DeletableType.FAVORITES])
    }

    @Test
    fun aKindTravelsInIntentsAndBundlesByItsApiName() {
        val intent = Intent().apply { putDeletable(DeletableType.SCHEDULED_SERIES) }
        val bundle = Bundle().apply { putDeletable(DeletableType.REMINDERS) }
        assertEquals("scheduledSeries", intent.getStringExtra(DeletableType.DELETABLE))
        assertEquals(DeletableType.SCHEDULED_SERIES to DeletableType.REMINDERS, intent.getDeletable() to bundle.getDeletable())
        // A string that is no kind's API name reads back as null rather than failing.
        assertNull(Intent().putExtra(DeletableType.DELETABLE, "Bookmarks").getDeletable())
    }

    @Test
    fun aQueryListingRemindersHasTheReminderKind() {
        assertEquals(DeletableType.REMINDERS, "user/reminders?sort=start".getDeletableTypeForReminder())
        assertNull("user/bookmarks".getDeletableTypeForReminder())
    }
}
