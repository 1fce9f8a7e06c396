/*
 * Exercises the completable value helpers. A value completes only once. A child made from a parent
 * fails with the parent's exception. Executors and dispatchers convert into each other and back to
 * the same objects.
 */
package app.concurrency

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.Executors

// Under Robolectric: coroutines look up android.os.Build, which only the sandbox can load.
@RunWith(RobolectricTestRunner::class)
class CompletableValueTest {

    @Test
    fun aValueCompletesOnceWithTheResult() = runBlocking {
        val value = createCompletable<String>()
        // completeWith returns true only for the first result; the second is refused, and await
        // still yields the first.
        assertEquals(true, value.completeWith(Result.success("first")))
        assertFalse(value.completeWith(Result.success("second")))
        assertEquals("first", value.await())
    }

    @Test
    fun aFailedParentFailsItsChild() {
        val parent = createCompletable<Int>()
        val child = createCompletable<Int>(parent)
        val cause = IllegalStateException("gone")
        // Failing only the parent makes the child inactive, and awaiting the child rethrows the
        // very same exception instance.
        parent.completeWith(Result.failure(cause))
        assertFalse(child.isActive)
        assertSame(cause, assertThrows(IllegalStateException::class.java) { runBlocking { child.await() } })
    }

    @Test
    fun executorsAndDispatchersConvertBothWays() {
        val executor = Executors.newSingleThreadExecutor()
        val dispatcher = executor.asDispatcher()
        // Converting back returns the original executor, not a new wrapper.
        assertSame(executor, dispatcher.asExecutor())
        val wrapped = ExecutorScope(dispatcher)
        assertSame(dispatcher, wrapped.asScope())
        val ran = java.util.concurrent.CountDownLatch(1)
        // The latch confirms the task really ran, waiting at most 5 s.
        wrapped.execute { ran.countDown() }
        assertEquals(true, ran.await(5, java.util.concurrent.TimeUnit.SECONDS))
        dispatcher.close()
    }
}
