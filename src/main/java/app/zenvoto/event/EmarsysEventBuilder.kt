/*
 * Turns an SDK event name and its JSON payload into an EmarsysEvent, with each top-level key
 * mapped to a string.
 */
package app.zenvoto.event

import org.json.JSONObject

class EmarsysEventBuilder {

    /**
     * Nested objects and arrays keep their JSON text.
     */
    fun build(eventName: String, payload: JSONObject): EmarsysEvent =
        EmarsysEvent(eventName, payload.keys().asSequence().associateWith { payload.optString(it) })
}
