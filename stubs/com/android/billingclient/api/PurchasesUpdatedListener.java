// Stand-in for Google Play Billing (com.android.billingclient:billing), which Maven Central does
// not serve: told of the outcome of a purchase flow.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
	void onPurchasesUpdated(BillingResult result, List<Purchase> purchases);
}
