/*
 * Adapts the Google Analytics library callback interface as to an AnalyticsToggleListener, so that
 * when the library calls a(boolean), the same flag reaches the listener's onToggle unchanged.
 */
package com.mivorio.dev2392.app217365;

import com.google.analytics.tracking.android.as;

final class ForwardingTrackingCallback implements as {

    final AnalyticsTracker settings;
    final AnalyticsToggleListener listener;

    ForwardingTrackingCallback(AnalyticsTracker customSettings, AnalyticsToggleListener toggleListener) {
        settings = customSettings;
        listener = toggleListener;
    }

    @Override
    public final void a(boolean isEnabled) {
        listener.onToggle(isEnabled);
    }
}
