package com.google.analytics.tracking.android;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Analytics v2's GoogleAnalytics (ProGuard name ap): no Google server is
 * reached. It hands out trackers and keeps the app opt-out flag, persisted like the real one.
 */
public class ap {
	private static ap instance;
	private final SharedPreferences prefs;
	private final Map<String, bn> trackers = new HashMap<String, bn>();

	private ap(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences("google_analytics", Context.MODE_PRIVATE);
	}

	/** getInstance */
	public static synchronized ap a(Context context) {
		if (instance == null) {
			instance = new ap(context);
		}
		return instance;
	}

	/** getTracker */
	public synchronized bn a(String trackingId) {
		bn tracker = trackers.get(trackingId);
		if (tracker == null) {
			tracker = new bn(this, trackingId);
			trackers.put(trackingId, tracker);
		}
		return tracker;
	}

	/** setAppOptOut */
	public void b(boolean optOut) {
		prefs.edit().putBoolean("appOptOut", optOut).commit();
	}

	/** requestAppOptOut: answers at once with the stored flag. */
	public void a(as callback) {
		callback.a(isAppOptOut());
	}

	boolean isAppOptOut() {
		return prefs.getBoolean("appOptOut", false);
	}
}
