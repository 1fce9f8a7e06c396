/*
 * Checks that both refresh-on-write delegates return their initial value and, on every write,
 * store the new value and call their owner's update once.
 */
package app.norvator.tv.norvator.tvapi.details

import org.junit.Assert.assertEquals
import org.junit.Test
import refresh.Refreshable
import kotlin.properties.ReadWriteProperty

class RefreshOnWriteDelegateTest {

    private class Page(delegate: ReadWriteProperty<Refreshable, Any?>) : Refreshable {
        var value: Any? by delegate
        var updates = 0

        override fun update() {
            updates++
        }
    }

    @Test
    fun everyWriteStoresTheValueAndRefreshesItsOwner() {
        for (delegate in listOf(RefreshOnWriteDelegate("first"), RefreshOnWriteDelegateCopy("first"))) {
            val page = Page(delegate)
            assertEquals("first" to 0, page.value to page.updates)
            page.value = "next"
            // Writing the same value again still counts, so two writes give two updates.
            page.value = "next"
            assertEquals("next" to 2, page.value to page.updates)
        }
    }
}
