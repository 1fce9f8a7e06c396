/*
 * Checks that an anonymous LinkTracker subclass can be built only from the shared
 * LinkTracker.rootEntry, which leaves it at unlinkedId, while any other LinkEntry fails with an
 * AssertionError.
 */
package app.links

import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test

class LinkTrackerTest {

    @Test
    fun onlyTheSharedRootEntryMakesATracker() {
        val tracker = object : LinkTracker(LinkTracker.rootEntry) {}
        assertSame(LinkTracker.unlinkedId, tracker.linkId)
        assertThrows(AssertionError::class.java) { object : LinkTracker(LinkEntry("", Long.MIN_VALUE)) {} }
    }
}
