/*
 * Checks that five delegates share one contract: each write stores the value, then calls update
 * once on the owning Refreshable. Row records title as read inside update, so refreshing before
 * storing would record "old", and skipping the second, unchanged write would leave one entry
 * instead of two.
 */
package app.property

import org.junit.Assert.assertEquals
import org.junit.Test
import refresh.Refreshable
import kotlin.properties.ReadWriteProperty

class PropertyDelegatesTest {

    private class Row(delegate: ReadWriteProperty<Refreshable, Any?>) : Refreshable {
        var title: Any? by delegate
        val seenOnUpdate = mutableListOf<Any?>()
        override fun update() {
            seenOnUpdate += title
        }
    }

    @Test
    fun everyWriteStoresTheValueThenRefreshesOnce() {
        listOf(NotifyingValue("old"), ObservedValue("old"), ReactiveValue("old"), TrackedValue("old"), WatchedValue("old"))
            .forEach { delegate ->
                val row = Row(delegate)
                row.title = "new"
                row.title = "new"
                assertEquals(delegate::class.simpleName, listOf("new", "new"), row.seenOnUpdate)
            }
    }
}
