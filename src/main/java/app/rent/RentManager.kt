package app.rent

import app.dialogs.ReceiptVerifier
import app.norvator.tv.norvator.model.payment.ReceiptData
import app.norvator.tv.norvator.model.tvapi.getData
import app.norvator.tv.norvator.model.vod.RentEntitlement

/**
 * Rentals of the details screen, handed to its view model and button model manager. A rental
 * counts as paid only when the server finds its receipt valid.
 */
class RentManager(private val receiptVerifier: ReceiptVerifier) {

    /** Rents [rental]'s product; true only once the server finds the purchase paid. */
    suspend fun rent(rental: RentEntitlement): Boolean =
        receiptVerifier.verifyReceipt(ReceiptData(null, rental.productId, null)).getData()?.valid == true
}
