package app.core

import androidx.lifecycle.Observer
import dralalio.launcher.util.BRException
import dralalio.launcher.util.PVException
import dralalio.launcher.util.reportError
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PurchaseModel {

    /**
     * Listener for purchase updates
     */
    private inner class PurchasesObserver : Observer<List<ResourceItem>> {

        override fun onChanged(purchases: List<ResourceItem>) {
            config.launch {
                // Evaluate the purchases off the main thread
                val purchaseState = withContext(Dispatchers.IO) {
                    PurchaseProcessor.fetchPurchaseResult(this@PurchaseModel, config, purchases)
                }
                val newSkus = purchaseState.skus

                // Query the details of every new sku, then raise the warning flag
                if (newSkus.isNotEmpty()) {
                    withContext(Dispatchers.Main) {
                        newSkus.forEach { detailsLoader.queryDetails(it, null) }
                    }
                    // The warning flag is raised only when the evaluation found at least one new
                    // sku.
                    updateWarningState(true)
                }

                applyBillingState(updateBillingState(purchaseState))
                refreshPurchases()
            }
        }
    }

    /**
     * Process acknowledgment result
     */
    private inner class AcknowledgeListener(
        private val cont: Continuation<Unit>,
        private val purchase: Purchase
    ) : AcknowledgePurchaseResponseListener {

        override fun onAcknowledgePurchaseResponse(result: BillingResult) {
            when (result.responseCode) {
                0 -> {
                    // Successfully acknowledged the purchase
                    setBillingReady()
                    // The return keeps a successful acknowledgment from falling through to the
                    // failure path, so the continuation is resumed exactly once.
                    cont.resume(Unit)
                    return
                }
                -1 -> {
                    // Service disconnected
                    billingClient.endConnection()
                }
                // SERVICE_UNAVAILABLE and ERROR are not reported here, but still fall through and
                // fail the purchase below.
                2, 6 -> {
                }
                else -> {
                    // Other codes are reported here and then also logged and failed below.
                    BRException(result).reportError()
                }
            }

            // Every unsuccessful response ends up as a failed purchase
            val ex = BRException(result)
            ErrorLogger.logExceptionDetails(ex, "Acknowledgment failed")

            // The suspended caller receives a PVException that carries this purchase rather than a
            // normal return.
            cont.resumeWithException(
                PVException(
                    if (ex.isSuccess) 0 else 6, PurchaseDetail(purchase), BRException(result)
                )
            )
        }
    }

}
