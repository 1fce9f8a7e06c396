/*
 * Abstract contract for store-specific purchases: subclasses check existing purchases, handle one
 * receipt, start a purchase and expose a shared flow of receipt data paired with a string. The
 * constructor gives them a coroutine scope, a receipt verifier, a session invalidator and the
 * ReceiptEvent flow to emit on.
 */
package billing

import android.app.Activity
import android.content.Context
import app.dialogs.ReceiptVerifier
import app.norvator.tv.norvator.model.packages.ServicePlan
import app.norvator.tv.norvator.model.payment.ReceiptData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import session.SessionInvalidator
import java.lang.ref.WeakReference

/**
 * The store-specific receipt handling: purchases, their receipts and the check of both.
 */
abstract class ReceiptManagerBase(
    protected val scope: CoroutineScope,
    protected val receiptVerifier: ReceiptVerifier,
    protected val sessionInvalidator: SessionInvalidator,
    protected val event: MutableSharedFlow<ReceiptEvent>
) {
    class ReceiptEvent

    class PurchaseEvent

    abstract suspend fun checkPurchases(context: Context)

    abstract suspend fun handleReceipt(receiptData: ReceiptData)

    /**
     * The activity is held weakly, so an implementation may find the reference cleared.
     */
    abstract suspend fun purchase(activity: WeakReference<Activity>, plan: ServicePlan)

    abstract fun receiptDataFlow(): MutableSharedFlow<Pair<ReceiptData, String>>
}
