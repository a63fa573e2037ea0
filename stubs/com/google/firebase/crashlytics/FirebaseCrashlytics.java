// Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics), which Maven
// Central does not serve: non-fatal reports are kept in memory and logged; nothing is sent.
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseCrashlytics {
	private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

	/** Exceptions recorded while collection was enabled, oldest first. */
	public final List<Throwable> recorded = new ArrayList<>();
	private boolean enabled = true;

	public static FirebaseCrashlytics getInstance() {
		return INSTANCE;
	}

	public void setCrashlyticsCollectionEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void recordException(Throwable throwable) {
		if (!enabled) return;
		synchronized (recorded) {
			recorded.add(throwable);
		}
		Log.w("FirebaseCrashlytics", "non-fatal", throwable);
	}
}
