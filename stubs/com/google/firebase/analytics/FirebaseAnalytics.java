// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics), which Maven Central
// does not serve: events are kept in memory and written to the log; nothing leaves the device.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {
	private static FirebaseAnalytics instance;

	/** Events logged while collection was enabled, oldest first. */
	public final List<String> events = new ArrayList<>();
	private boolean enabled = true;

	public static synchronized FirebaseAnalytics getInstance(Context context) {
		if (instance == null) instance = new FirebaseAnalytics();
		return instance;
	}

	public void setAnalyticsCollectionEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void logEvent(String name, Bundle params) {
		if (!enabled) return;
		synchronized (events) {
			events.add(name);
		}
		Log.d("FirebaseAnalytics", name + " " + params);
	}
}
