package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for Google Analytics v2's EasyTracker (ProGuard name n): one tracker for the app,
 * a view hit when an activity starts.
 */
public class n {
	private static final n instance = new n();
	private bn tracker = new bn(null, "");

	/** getInstance */
	public static n a() {
		return instance;
	}

	/** setContext */
	public void a(Context context) {
		tracker = ap.a(context).a("EasyTracker");
	}

	/** activityStart */
	public void a(Activity activity) {
		a((Context) activity);
		tracker.c(activity.getClass().getName());
	}

	/** activityStop */
	public void b(Activity activity) {
	}

	/** getTracker */
	public bn b() {
		return tracker;
	}
}
