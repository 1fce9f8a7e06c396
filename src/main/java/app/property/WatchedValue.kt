/*
 * Property delegate holding one Any? value; reads return it unchanged, and writes replace it and
 * then call the owner's update.
 */
package app.property

import refresh.Refreshable
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class WatchedValue(private var value: Any?) : ReadWriteProperty<Refreshable, Any?> {
    override fun getValue(thisRef: Refreshable, property: KProperty<*>): Any? {
        return value
    }

    override fun setValue(thisRef: Refreshable, property: KProperty<*>, value: Any?) {
        this.value = value
        // Because update comes after the assignment, the owner works with the value that was just
        // written.
        thisRef.update()
    }
}
