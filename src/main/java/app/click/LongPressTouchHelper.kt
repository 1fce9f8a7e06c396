/*
 * Detects a two-finger long press. A timestamp is taken when a second finger goes down, and when
 * either finger lifts after more than 1.5 seconds while a primary pointer is still tracked, the
 * callback fires once. The owning view must forward every touch event through onTouchEvent,
 * because the pointer ids and the start time exist only in this helper's fields.
 */
package app.click

import android.view.MotionEvent

class LongPressTouchHelper(
    private val onLongDoublePress: () -> Unit,
) {

    private var primaryPointerId: Int = -1
    private var secondaryPointerId: Int = -1
    private var onToucheTime: Long? = null

    private fun handlePointerEvent(event: MotionEvent) {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> primaryPointerId = event.getPointerId(0)
            MotionEvent.ACTION_UP -> {
                onToucheTime = null
                primaryPointerId = -1
            }
            MotionEvent.ACTION_POINTER_DOWN -> {
                secondaryPointerId = event.getPointerId(event.actionIndex)
                onToucheTime = System.currentTimeMillis()
            }
            MotionEvent.ACTION_POINTER_UP -> {
                // If the first finger lifts before the second, the second becomes the primary, so
                // the timeout check below still sees a tracked pointer.
                if (event.getPointerId(event.actionIndex) == primaryPointerId) {
                    primaryPointerId = secondaryPointerId
                }
                onToucheTime?.let {
                    val currTime = System.currentTimeMillis()
                    if (currTime - it > TOUCH_MIN_TIME && primaryPointerId != -1) {
                        onLongDoublePress.invoke()
                    }
                }
                onToucheTime = null
                secondaryPointerId = -1
            }
        }
    }

    /**
     * User method to be called by the view this helper is attached to
     */
    fun onTouchEvent(event: MotionEvent) {
        handlePointerEvent(event)
    }

    companion object {
        private const val TOUCH_MIN_TIME = 1500L
    }

}
