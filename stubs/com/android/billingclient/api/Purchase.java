// Stand-in for Google Play Billing (com.android.billingclient:billing), which Maven Central does
// not serve. There is no Play Store here: purchases exist only when a test makes one through
// BillingClient.testOnlyAddPurchase.
package com.android.billingclient.api;

import java.util.List;

public final class Purchase {
	private final String sku;
	private final String purchaseToken;
	private final String orderId;
	private final long purchaseTime;
	boolean acknowledged;

	public Purchase(String sku, String purchaseToken, String orderId, long purchaseTime) {
		this.sku = sku;
		this.purchaseToken = purchaseToken;
		this.orderId = orderId;
		this.purchaseTime = purchaseTime;
	}

	public String getSku() {
		return sku;
	}

	public String getPurchaseToken() {
		return purchaseToken;
	}

	public String getOrderId() {
		return orderId;
	}

	public long getPurchaseTime() {
		return purchaseTime;
	}

	public boolean isAcknowledged() {
		return acknowledged;
	}

	/**
	 * Fixed false here; the library reads the renewal flag from the purchase data.
	 */
	public boolean isAutoRenewing() {
		return false;
	}

	/** 1 = PURCHASED. */
	public int getPurchaseState() {
		// Fixed here, so every purchase reads as purchased and never as pending, which the library
		// can report.
		return 1;
	}

	public static final class PurchasesResult {
		private final BillingResult billingResult;
		private final List<Purchase> purchasesList;

		public PurchasesResult(BillingResult billingResult, List<Purchase> purchasesList) {
			this.billingResult = billingResult;
			this.purchasesList = purchasesList;
		}

		public BillingResult getBillingResult() {
			return billingResult;
		}

		public int getResponseCode() {
			return billingResult.getResponseCode();
		}

		public List<Purchase> getPurchasesList() {
			return purchasesList;
		}
	}
}
