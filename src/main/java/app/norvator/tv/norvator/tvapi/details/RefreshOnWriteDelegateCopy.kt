/*
 * Delegate holding any value for a Refreshable owner: reads return it, and each write stores it,
 * then triggers update.
 */
package app.norvator.tv.norvator.tvapi.details

import refresh.Refreshable
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class RefreshOnWriteDelegateCopy(v : Any?) : ReadWriteProperty<Refreshable, Any?>{
    /**
     * Starts as the constructor argument, which may be null.
     */
    private var value = v
    override fun getValue(thisRef: Refreshable, property: KProperty<*>): Any? {
        return value
    }

    override fun setValue(thisRef: Refreshable, property: KProperty<*>, value: Any?) {
        this.value = value
        thisRef.update()
    }
}
