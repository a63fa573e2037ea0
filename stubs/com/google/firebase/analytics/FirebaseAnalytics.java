// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics), which Maven Central
// does not serve: events are kept in memory and written to the log; nothing leaves the device.
// The collection switch is kept in the app's preferences, as the library keeps it across starts.
package com.google.firebase.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {
	private static FirebaseAnalytics instance;

	/** Events logged while collection was enabled, oldest first. */
	public final List<String> events = new ArrayList<>();
	private final SharedPreferences store;

	private FirebaseAnalytics(Context context) {
		store = context.getSharedPreferences("firebase_analytics", Context.MODE_PRIVATE);
	}

	public static synchronized FirebaseAnalytics getInstance(Context context) {
		if (instance == null) instance = new FirebaseAnalytics(context.getApplicationContext());
		return instance;
	}

	public void setAnalyticsCollectionEnabled(boolean enabled) {
		store.edit().putBoolean("collection_enabled", enabled).apply();
	}

	public void logEvent(String name, Bundle params) {
		if (!store.getBoolean("collection_enabled", true)) return;
		synchronized (events) {
			events.add(name);
		}
		Log.d("FirebaseAnalytics", name + " " + params);
	}
}
