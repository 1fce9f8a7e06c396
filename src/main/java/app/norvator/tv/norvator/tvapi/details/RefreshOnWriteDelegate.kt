/*
 * Property delegate that stores one value and calls update on the owning Refreshable object after
 * every assignment.
 */
package app.norvator.tv.norvator.tvapi.details

import refresh.Refreshable
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class RefreshOnWriteDelegate(v : Any?) : ReadWriteProperty<Refreshable, Any?>{
    private var value = v
    override fun getValue(thisRef: Refreshable, property: KProperty<*>): Any? {
        return value
    }

    override fun setValue(thisRef: Refreshable, property: KProperty<*>, value: Any?) {
        this.value = value
        // Called after the store, so the new value is already readable during update.
        thisRef.update()
    }
}
