/*
 * Property delegate holding a single Any? value; each write stores it and then notifies the owning
 * Refreshable through update.
 */
package app.property

import refresh.Refreshable
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class ObservedValue(private var value: Any?) : ReadWriteProperty<Refreshable, Any?> {
    override fun getValue(thisRef: Refreshable, property: KProperty<*>): Any? {
        return value
    }

    override fun setValue(thisRef: Refreshable, property: KProperty<*>, value: Any?) {
        this.value = value
        // This fires on every set, even when the new value equals the old one, because nothing
        // compares them.
        thisRef.update()
    }
}
