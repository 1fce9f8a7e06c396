/*
 * Feeds synthetic multi-touch events into the long-press helper and counts how often its callback
 * fires. A first finger goes down, a second follows, and the second is lifted after a real-time
 * wait. A long hold fires once; an immediate lift does not.
 */
package app.click

import android.view.MotionEvent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LongPressTouchHelperTest {

    private var fired = 0
    private val helper = LongPressTouchHelper { fired++ }

    private fun touch(action: Int, index: Int = 0) {
        // ACTION_DOWN carries one pointer; every later event carries both, with pointer ids 0 and
        // 1.
        val ids = if (action == MotionEvent.ACTION_DOWN) intArrayOf(0) else intArrayOf(0, 1)
        val properties = ids.map { MotionEvent.PointerProperties().apply { id = it } }.toTypedArray()
        val coords = ids.map { MotionEvent.PointerCoords() }.toTypedArray()
        // The pointer index sits above ACTION_POINTER_INDEX_SHIFT, so ACTION_POINTER_DOWN (5) for
        // index 1 becomes 5 or (1 shl 8) = 0x105.
        helper.onTouchEvent(
            MotionEvent.obtain(0, 0, action or (index shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), ids.size, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0)
        )
    }

    private fun holdSecondFinger(millis: Long) {
        touch(MotionEvent.ACTION_DOWN)
        touch(MotionEvent.ACTION_POINTER_DOWN, 1)
        // Thread.sleep waits in real time, not on the Robolectric clock.
        Thread.sleep(millis)
        touch(MotionEvent.ACTION_POINTER_UP, 1)
    }

    @Test
    fun aSecondFingerHeldLongerThanTheLimitFires() {
        holdSecondFinger(1600)
        assertEquals(1, fired)
    }

    @Test
    fun aShortSecondTouchDoesNotFire() {
        holdSecondFinger(0)
        assertEquals(0, fired)
    }
}
