/*
 * Process-wide singleton that wraps an analytics tracker, and init must run before any tracking
 * does anything. Until init sets the tracker, trackEvent and trackScreen do nothing, and setOptOut
 * and setTrackerCallback do nothing while trackerManager is null. A call with a non-null context
 * while the static enabled flag is true fills both fields from that context. The first such call
 * also installs a toggle listener and a default uncaught-exception handler that receives the
 * previous handler. Later calls rebuild the tracker but skip those one-time steps.
 */
package com.mivorio.dev2392.app217365;

import android.content.Context;

public final class AnalyticsTracker {

	private Context context;
	private static boolean enabled = true;
    private com.google.analytics.tracking.android.bn tracker;
    private com.google.analytics.tracking.android.ap trackerManager;

	private AnalyticsTracker() {
	}

	public void init(Context context) {
		// Read before this.context is assigned, so it stays true until a call with a context has
		// run while enabled; this stops the handler and callback setup from repeating.
		boolean init = this.context == null;
		if (context != null && enabled) {
			this.context = context.getApplicationContext();
			trackerManager = com.google.analytics.tracking.android.ap.a(context);
            tracker = trackerManager.a("UA-00000000-0");
			tracker.a(true);
			tracker.b("3.1.3");
		}
		if (init && tracker != null) {
			setTrackerCallback(new PreferenceToggleListener(this));
            com.google.analytics.tracking.android.v.a().a(300);
            Thread.setDefaultUncaughtExceptionHandler(new com.google.analytics.tracking.android.s(tracker, com.google.analytics.tracking.android.v.a(), Thread.getDefaultUncaughtExceptionHandler(), this.context));
		}
	}

	public static AnalyticsTracker getInstance() {
		return AnalyticsHolder.instance;
	}

	public void trackScreen(String screenName) {
		sendScreenView(screenName);
	}

	public void trackEvent(String category, String action, String label,
                           Long value) {
		if(tracker != null) {
			if (enabled) {
				if (label == null) {
					// Only a null label is replaced with this fixed default; an empty label is
					// sent as it is.
					label = "com.example.rssapp";
				}
				tracker.a(category, action, label, value);
			}
		}
	}

	public void setOptOut(boolean optOut) {
		if (trackerManager != null) {
			trackerManager.b(optOut);
		}
	}

	public void setOptOutPreference(boolean optOut) {
        // Uses the stored application context, which is null until init has run with a context.
        Analytics.setAnalyticsEnabled(context, optOut);
	}

    public void sendEmptyEvent() {
        trackEvent("", "", "", 0l);
    }
    public void sendScreenView(String screenName) {
        if(tracker != null) {
            if (enabled) {
                tracker.c(screenName);
            }
        }
    }

    public void setTrackerCallback(AnalyticsToggleListener callback) {
        if (trackerManager != null) {
            trackerManager.a(new ForwardingTrackingCallback(this, callback));
        }
    }

	/**
	 * The instance is created when this holder class first loads, which happens on the first
	 * getInstance call.
	 */
	private static class AnalyticsHolder {
		private final static AnalyticsTracker instance = new AnalyticsTracker();
	}
}
