/*
 * Stand-in for the Amplitude analytics service, which is not rebuilt here. It checks each event
 * the way that service's upload API does (an event needs a type and a user or device id) and, for
 * an accepted event, writes it to the log instead of sending it.
 */
package amplitude

import android.util.Log

object AmplitudeUploader {

    /**
     * A rejected upload: the answer's code, error text and the missing field, if any.
     */
    class UploadError(val code: String, val error: String, val missingField: String?)

    /**
     * Null when the event is accepted.
     */
    fun upload(eventType: String, userId: String?, deviceId: String?, sessionId: Long, properties: Map<String, Any?>): UploadError? {
        if (eventType.isBlank()) return UploadError("400", "Request missing required field", "event_type")
        if (userId.isNullOrBlank() && deviceId.isNullOrBlank()) {
            return UploadError("400", "Request missing required field", "device_id")
        }
        Log.i("Amplitude", "$eventType session=$sessionId user=$userId device=$deviceId $properties")
        return null
    }
}
