package app.zenvoto.event

import org.json.JSONObject

class ZenvotoEventBuilder {

    /**
     * Nested objects and arrays keep their JSON text.
     */
    fun build(eventName: String, payload: JSONObject): ZenvotoEvent =
        ZenvotoEvent(eventName, payload.keys().asSequence().associateWith { payload.optString(it) })
}
