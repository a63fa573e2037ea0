// Stand-in for Google Play Billing (com.android.billingclient:billing), which Maven Central does
// not serve: the callback of BillingClient.acknowledgePurchase.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
	void onAcknowledgePurchaseResponse(BillingResult result);
}
