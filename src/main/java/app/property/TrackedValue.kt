/*
 * Property delegate that stores one untyped value for a Refreshable owner and calls update on that
 * owner after every assignment.
 */
package app.property

import refresh.Refreshable
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class TrackedValue(private var value: Any?) : ReadWriteProperty<Refreshable, Any?> {
    override fun getValue(thisRef: Refreshable, property: KProperty<*>): Any? {
        return value
    }

    override fun setValue(thisRef: Refreshable, property: KProperty<*>, value: Any?) {
        this.value = value
        // The value is assigned before this call, so update sees the new state rather than the old
        // one.
        thisRef.update()
    }
}
