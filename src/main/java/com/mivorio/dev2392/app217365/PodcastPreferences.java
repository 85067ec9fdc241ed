package com.mivorio.dev2392.app217365;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

/**
 * The podcast settings: whether Play streams an episode or downloads it first, and the analytics
 * opt-out.
 */
public class PodcastPreferences extends SherlockPreferenceActivity {

	static final String PLAYBACK_MODE = "PLAYBACK_MODE";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.podcast_prefs);
		// The podcast screens' Preferences item comes here, so the analytics opt-out is here too.
		Analytics.addAnalyticsPreferences(this);
	}

	/**
	 * STREAM unless the user chose DOWNLOAD_AND_PLAY.
	 */
	static PlaybackMode getPlaybackMode(Context context) {
		String mode = PreferenceManager.getDefaultSharedPreferences(context).getString(PLAYBACK_MODE,
				PlaybackMode.STREAM.name());
		return PlaybackMode.DOWNLOAD_AND_PLAY.name().equals(mode) ? PlaybackMode.DOWNLOAD_AND_PLAY : PlaybackMode.STREAM;
	}
}
