/*
 * Checks that findProgressItemAt treats each item's range as starting inclusive and ending
 * exclusive: 99 falls in the ad, 100 in the stream, and 200 in neither.
 */
package thumbnailpreview

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class ProgressItemsTest {

    @Test
    fun aPositionFallsInTheRangeThatStartsAtOrBeforeItAndEndsAfterIt() {
        val ad = ProgressItem(IntervalType.COMMERCIALS, 0, 100, true)
        val stream = ProgressItem(IntervalType.STREAM, 100, 200, false)
        val items = listOf(ad, stream)
        assertEquals(ad, items.findProgressItemAt(99))
        assertEquals(stream, items.findProgressItemAt(100))
        assertNull(items.findProgressItemAt(200))
    }
}
