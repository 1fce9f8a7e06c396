/*
 * Plugs into ReceiptManagerBase by passing the scope, verifier, session invalidator and event flow
 * to its constructor. The three suspend overrides return at once with no effect, and the
 * receipt-data flow is a private MutableSharedFlow.
 */
package app.res

import android.app.Activity
import android.content.Context
import app.dialogs.ReceiptVerifier
import app.norvator.tv.norvator.model.packages.ServicePlan
import app.norvator.tv.norvator.model.payment.ReceiptData
import billing.ReceiptManagerBase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import packages.PackagesManager
import session.SessionInvalidator
import java.lang.ref.WeakReference

class ReceiptHandler(
    scope: CoroutineScope,
    receiptManager: ReceiptVerifier,
    sessionInvalidator: SessionInvalidator,
    event: MutableSharedFlow<ReceiptManagerBase.ReceiptEvent>,
    packagesManager: PackagesManager,
) : ReceiptManagerBase(scope, receiptManager, sessionInvalidator, event) {

    override suspend fun checkPurchases(context: Context) {}

    override suspend fun handleReceipt(receiptData: ReceiptData) {}

    override suspend fun purchase(activity: WeakReference<Activity>, plan: ServicePlan) {}

    /**
     * The flow is created with no replay and no buffer, so collectors see only pairs emitted after
     * they start collecting.
     */
    private val receiptData = MutableSharedFlow<Pair<ReceiptData, String>>()

    override fun receiptDataFlow(): MutableSharedFlow<Pair<ReceiptData, String>> = receiptData
}
