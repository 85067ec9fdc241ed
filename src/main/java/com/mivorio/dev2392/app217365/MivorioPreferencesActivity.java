/*
 * Shows a settings screen that Analytics.addAnalyticsPreferences fills, and calls it only after
 * super.onCreate has set up the activity.
 */
package com.mivorio.dev2392.app217365;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

/**
 * The app's settings: the analytics opt-out.
 */
public class MivorioPreferencesActivity extends SherlockPreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Analytics.addAnalyticsPreferences(this);
	}
}
