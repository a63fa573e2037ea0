// Stand-in for Google Play Billing (com.android.billingclient:billing), which Maven Central does
// not serve: what to buy in BillingClient.launchBillingFlow.
package com.android.billingclient.api;

public final class BillingFlowParams {
	private String sku;

	public String getSku() {
		return sku;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public static final class Builder {
		private final BillingFlowParams params = new BillingFlowParams();

		public Builder setSku(String sku) {
			params.sku = sku;
			return this;
		}

		public BillingFlowParams build() {
			return params;
		}
	}
}
