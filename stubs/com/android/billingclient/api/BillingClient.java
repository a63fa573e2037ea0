// Stand-in for Google Play Billing (com.android.billingclient:billing), which Maven Central does
// not serve. There is no Play Store here, so the user has paid for nothing: connecting succeeds,
// queries answer OK with no purchases, and a purchase flow ends as cancelled by the user. Only a
// test's own call to testOnlyAddPurchase makes a purchase exist, until a new application (the next
// test's device) starts.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class BillingClient {
	public static final class BillingResponseCode {
		public static final int SERVICE_DISCONNECTED = -1;
		public static final int OK = 0;
		public static final int USER_CANCELED = 1;
		public static final int ERROR = 6;
	}

	public static final class SkuType {
		public static final String INAPP = "inapp";
		public static final String SUBS = "subs";
	}

	private static final List<Purchase> purchases = new ArrayList<>();
	private static final List<BillingClient> clients = new ArrayList<>();
	private static Context device;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final PurchasesUpdatedListener listener;
	private boolean ready;

	private BillingClient(PurchasesUpdatedListener listener) {
		this.listener = listener;
	}

	public static Builder newBuilder(Context context) {
		// A new application is a new device (a test's): nothing bought, no client connected yet.
		synchronized (purchases) {
			if (context.getApplicationContext() != device) {
				device = context.getApplicationContext();
				purchases.clear();
				synchronized (clients) {
					clients.clear();
				}
			}
		}
		return new Builder();
	}

	public static final class Builder {
		private PurchasesUpdatedListener listener;

		public Builder setListener(PurchasesUpdatedListener listener) {
			this.listener = listener;
			return this;
		}

		public Builder enablePendingPurchases() {
			return this;
		}

		public BillingClient build() {
			return new BillingClient(listener);
		}
	}

	public boolean isReady() {
		return ready;
	}

	public void startConnection(final BillingClientStateListener stateListener) {
		ready = true;
		synchronized (clients) {
			clients.add(this);
		}
		main.post(() -> stateListener.onBillingSetupFinished(ok()));
	}

	public void endConnection() {
		ready = false;
		synchronized (clients) {
			clients.remove(this);
		}
	}

	public Purchase.PurchasesResult queryPurchases(String skuType) {
		synchronized (purchases) {
			return new Purchase.PurchasesResult(ok(), new ArrayList<>(purchases));
		}
	}

	/** No store to buy from: the flow ends at once as cancelled by the user. */
	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
		final BillingResult cancelled = new BillingResult(BillingResponseCode.USER_CANCELED, "no billing service");
		main.post(() -> { if (listener != null) listener.onPurchasesUpdated(cancelled, null); });
		return cancelled;
	}

	public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener ackListener) {
		synchronized (purchases) {
			for (Purchase p : purchases)
				if (p.getPurchaseToken().equals(params.getPurchaseToken())) p.acknowledged = true;
		}
		main.post(() -> ackListener.onAcknowledgePurchaseResponse(ok()));
	}

	/** For tests only: a purchase of the sku exists from now on and connected clients hear of it. */
	public static Purchase testOnlyAddPurchase(String sku) {
		final Purchase p = new Purchase(sku, "test-token-" + sku, "test-order-" + sku, System.currentTimeMillis());
		synchronized (purchases) {
			purchases.add(p);
		}
		final List<BillingClient> live;
		synchronized (clients) {
			live = new ArrayList<>(clients);
		}
		for (BillingClient c : live)
			if (c.listener != null) c.listener.onPurchasesUpdated(ok(), Collections.singletonList(p));
		return p;
	}

	private static BillingResult ok() {
		return new BillingResult(BillingResponseCode.OK, "");
	}
}
