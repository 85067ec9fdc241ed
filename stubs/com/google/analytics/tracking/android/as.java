package com.google.analytics.tracking.android;

/** Stand-in for Google Analytics v2's GoogleAnalytics.AppOptOutCallback (ProGuard name as). */
public interface as {
	void a(boolean optOut);
}
