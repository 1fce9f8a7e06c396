/*
 * Tests the Preconditions helpers. The comparisons return only the sign. IDENTITY and objectsEqual
 * compare by equals and accept null. The checks throw with fixed messages.
 */
package app.util

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class PreconditionsTest {

    @Test
    fun comparisonsGiveTheSignWithoutOverflow() {
        // Subtracting 1 from Int.MIN_VALUE wraps to Int.MAX_VALUE, a positive number, so getting
        // -1 shows the sign comes from a comparison, not a difference.
        assertEquals(-1, Preconditions.compareInts(Int.MIN_VALUE, 1))
        assertEquals(1, Preconditions.compareLongs(Long.MAX_VALUE, -1L))
        assertEquals(0, Preconditions.compareInts(7, 7))
    }

    @Test
    fun equalityComparesByEqualsAndHandlesNull() {
        // A newly built String is a different object from the literal, so true here means IDENTITY
        // compares with equals.
        assertTrue(Preconditions.IDENTITY.test(String(charArrayOf('a')), "a"))
        assertTrue(Preconditions.objectsEqual(null, null))
        assertFalse(Preconditions.objectsEqual(null, "a"))
    }

    @Test
    fun checksRejectNullAndNonPositiveValues() {
        // The message combines the name and the rejected value in this exact wording.
        assertEquals("count > 0 required but it was 0", assertThrows(IllegalArgumentException::class.java) {
            Preconditions.checkPositive(0, "count")
        }.message)
        assertEquals("value", assertThrows(NullPointerException::class.java) {
            Preconditions.requireNonNull<Any>(null, "value")
        }.message)
    }
}
