/*
 * Handles an analytics toggle by writing a value under ENABLE_ANALYTICS in shared preferences and
 * showing the same value on a checkbox, so the stored value and the checkbox agree.
 */
package com.mivorio.dev2392.app217365;

import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;

final class AnalyticsPreferenceListener implements AnalyticsToggleListener {
    final SharedPreferences source;
    final CheckBoxPreference destination;

    AnalyticsPreferenceListener(SharedPreferences preferences, CheckBoxPreference checkBox) {
        this.source = preferences;
        this.destination = checkBox;
    }

    @Override
    public final void onToggle(boolean enabled) {
        boolean flag = false;
        SharedPreferences.Editor editor = this.source.edit();
        // The stored preference is the inverse of the value passed in.
        if (!enabled) {
            flag = true;
        }
        // For example, onToggle(true) stores false and leaves the checkbox unchecked.
        editor.putBoolean("ENABLE_ANALYTICS", flag);
        // commit() saves synchronously, before the checkbox changes.
        editor.commit();
        this.destination.setChecked(flag);
    }
}
