// Stand-in for Google Play Billing (com.android.billingclient:billing), which Maven Central does
// not serve: told when BillingClient.startConnection has finished.
package com.android.billingclient.api;

public interface BillingClientStateListener {
	void onBillingSetupFinished(BillingResult result);

	void onBillingServiceDisconnected();
}
