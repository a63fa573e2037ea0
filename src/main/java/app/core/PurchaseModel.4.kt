package app.core

import android.util.Log
import dralalio.launcher.util.PVException
import com.android.billingclient.api.Purchase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class PurchaseModel {

    /**
     * The holders are changed in place, so the caller sees the updated delay and counts.
     */
    private suspend fun verifyPurchases(retryDelay: DelayHolder, failureCount: CounterHolder, retryableCount: CounterHolder) {
        var verificationSuccessful = false
        repeat(6) { attempt ->
            try {
                Log.d(TAG, "refreshJwtAndAcknowledgePurchases (attempt #$attempt)")
                withContext(Dispatchers.IO) { refreshJwtAndAcknowledgePurchases() }
                verificationSuccessful = true
                return@repeat
            } catch (e: PVException) {
                Log.e(TAG, "Verification failed: $e")
                if (e.isRetryable) {
                    // Retryable errors never wait less than 6 seconds before the next attempt.
                    if (retryDelay.delay < 6_000L) retryDelay.delay = 6_000L
                    failureCount.count++
                    retryableCount.count++
                    if (retryableCount.count >= 2) {
                        // moves on to the next attempt without the back-off delay
                        return@repeat
                    }
                }

                setLastError(e)
                // Only retryable failures increase this count. At four, billing is reported ready
                // even though verification has not succeeded.
                if (failureCount.count >= 4) {
                    setBillingReady(true)
                    notifyStateChanged()
                }

                if (e.isSuccess) {
                    setSubscriptionWarning(true)
                    setBillingReady(true)
                    notifyStateChanged()

                    // The warning stays up until the network returns. The flags are then cleared
                    // before the next attempt.
                    billingClient.networkState().awaitNetwork()
                    setSubscriptionWarning(false)
                    setBillingReady(false)
                    notifyStateChanged()
                }
            }
            delay(retryDelay.delay)
            // Back-off doubles and is capped at 16 seconds: a retryable failure raises it to 6000,
            // then 12000, then 16000.
            retryDelay.delay = (retryDelay.delay * 2.0).toLong().coerceAtMost(16_000L)
        }
        Log.i(TAG, "finishing verification: verificationSuccessful=$verificationSuccessful")
        setRestoring(false)
        if (verificationSuccessful) setLastError(null) else setBillingReady(true)
        notifyStateChanged()
    }

    private fun restoreItems(purchases: List<ResourceItem>, items: List<ResourceItem>) {
        itemDao.insertAll(purchases)

        items.forEach {
            // clears bit 0x10 and sets bits 1, 2, 8 and 4
            val flags = it.flags and 0x10.inv() or 1 or 2 or 8 or 4
            itemDao.updateIntByKey(it.title, flags)
        }
    }

    /**
     * Unlimited capacity means sending never suspends.
     */
    private val purchaseEventsChannel by lazy { Channel<Purchase.PurchasesResult>(Channel.UNLIMITED) }
}
