/*
 * Passes the inverse of a preference's new Boolean value to AnalyticsTracker.setOptOut; newValue
 * must be a Boolean, or the cast throws.
 */
package com.mivorio.dev2392.app217365;

import android.preference.Preference;

final class AnalyticsPreferenceChangeListener implements Preference.OnPreferenceChangeListener {
    AnalyticsPreferenceChangeListener() {
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        AnalyticsTracker.getInstance().setOptOut(!((Boolean) newValue).booleanValue());
        // Returning true accepts the change.
        return true;
    }
}
