/*
 * Property delegate that keeps one value of any type and triggers the owner's update after each
 * write.
 */
package app.property

import refresh.Refreshable
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class ReactiveValue(private var value: Any?) : ReadWriteProperty<Refreshable, Any?> {
    override fun getValue(thisRef: Refreshable, property: KProperty<*>): Any? {
        // This returns Any?, so callers must cast it to the type they expect.
        return value
    }

    override fun setValue(thisRef: Refreshable, property: KProperty<*>, value: Any?) {
        this.value = value
        thisRef.update()
    }
}
