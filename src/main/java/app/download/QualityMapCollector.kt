/*
 * Casts each emitted value to a string map and hands a copy to the settings' entitlements
 * controller, when one exists.
 */
package app.download

import kotlinx.coroutines.flow.FlowCollector

class QualityMapCollector<T>(private val settings: DownloadSettings) : FlowCollector<T> {
    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(value: T) {
        val map = value as Map<String, String>
        settings.entitlementsController()?.updateQualities(HashMap(map))
    }
}
