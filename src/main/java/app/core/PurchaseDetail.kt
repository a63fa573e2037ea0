package app.core

import com.android.billingclient.api.Purchase

/**
 * A billing purchase seen as a purchase row: token, sku, time and order id.
 */
class PurchaseDetail(purchase: Purchase) : BuildInfo {
    override val title: String = purchase.purchaseToken
    override val url: String = purchase.sku
    override val timestamp: Long = purchase.purchaseTime
    override val subtitle: String = purchase.orderId
    override val key: String
        get() = BuildInfo.Formatter.format(this)
    override val isEditable: Boolean = purchase.isAcknowledged
}
