/*
 * Turns an enabled flag into the shared AnalyticsTracker instance's opt-out preference by negating
 * it, so onToggle(true) stores false and onToggle(false) stores true.
 */
package com.mivorio.dev2392.app217365;

final class PreferenceToggleListener implements AnalyticsToggleListener {

    final AnalyticsTracker settings;

    PreferenceToggleListener(AnalyticsTracker tracker) {
        this.settings = tracker;
    }

    @Override
    public final void onToggle(boolean isEnabled) {
        AnalyticsTracker.getInstance().setOptOutPreference(!isEnabled);
    }
}
