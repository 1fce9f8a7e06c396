/*
 * Gson request bodies for checking a PIN and for replacing oldPin with newPin. ParentalPinType
 * names which PIN is meant.
 */
package app.norvator.tv.norvator.model.parentalControl

import com.google.gson.annotations.SerializedName

/**
 * Which PIN a request is about; the name goes into the request path.
 */
enum class ParentalPinType {
    PARENTAL
}

data class PinVerification(
    @SerializedName("pin") val pin: String
)

data class PinChange(
    @SerializedName("oldPin") val oldPin: String,
    @SerializedName("newPin") val newPin: String
)
