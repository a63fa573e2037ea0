package dralalio.launcher.util

import com.android.billingclient.api.BillingResult

/**
 * A billing call that answered with an error code.
 */
class BRException(val result: BillingResult) : Exception(describeBillingResult(result)) {
    val isSuccess = result.responseCode == 0
}
