/*
 * Property delegate that keeps one untyped value for a Refreshable owner and calls the owner's
 * update after every assignment.
 */
package app.property

import refresh.Refreshable
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class NotifyingValue(private var value: Any?) : ReadWriteProperty<Refreshable, Any?> {
    override fun getValue(thisRef: Refreshable, property: KProperty<*>): Any? {
        return value
    }

    override fun setValue(thisRef: Refreshable, property: KProperty<*>, value: Any?) {
        this.value = value
        // This runs after the store, so a read made during update already returns the new value.
        thisRef.update()
    }
}
