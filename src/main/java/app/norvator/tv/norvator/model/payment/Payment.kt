/*
 * Types for checking a purchase. ReceiptData carries the store purchase inside the app,
 * PaymentData holds the same three fields under Gson names, and ReceiptRequest nests that under
 * "payment". PurchaseResponse reads the reply, in which every field may be null.
 */
package app.norvator.tv.norvator.model.payment

import com.google.gson.annotations.SerializedName

/**
 * A store purchase to be checked by the server.
 */
data class ReceiptData(
    val orderId: String?,
    val purchase: String?,
    val purchaseToken: String?
)

data class PaymentData(
    @SerializedName("orderId") val orderId: String?,
    @SerializedName("purchase") val purchase: String?,
    @SerializedName("purchaseToken") val purchaseToken: String?
)

data class ReceiptRequest(
    @SerializedName("payment") val payment: PaymentData
)

/**
 * The server's verdict on a receipt.
 */
data class PurchaseResponse(
    @SerializedName("valid") val valid: Boolean?,
    @SerializedName("productId") val productId: String?,
    @SerializedName("expiry") val expiry: String?
)
