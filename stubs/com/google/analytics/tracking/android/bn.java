package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Analytics v2's Tracker (ProGuard name bn): each hit is recorded in
 * {@link #hits} and logged instead of being sent; nothing is recorded while the app is opted out.
 */
public class bn {
	/** Every hit that was sent, as "event category/action/label/value" or "view name". */
	public static final List<String> hits = new ArrayList<String>();
	private final ap manager;
	private final String trackingId;
	private boolean anonymizeIp;
	private String appVersion;

	bn(ap manager, String trackingId) {
		this.manager = manager;
		this.trackingId = trackingId;
	}

	/** setAnonymizeIp */
	public void a(boolean anonymize) {
		anonymizeIp = anonymize;
	}

	/** setAppVersion */
	public void b(String version) {
		appVersion = version;
	}

	/** sendEvent */
	public void a(String category, String action, String label, Long value) {
		send("event " + category + "/" + action + "/" + label + "/" + value);
	}

	/** sendView */
	public void c(String screen) {
		send("view " + screen);
	}

	private void send(String hit) {
		if (manager == null || manager.isAppOptOut()) {
			return;
		}
		synchronized (hits) {
			hits.add(hit);
		}
		Log.i("GAV2", trackingId + " " + appVersion + (anonymizeIp ? " anonymous " : " ") + hit);
	}
}
