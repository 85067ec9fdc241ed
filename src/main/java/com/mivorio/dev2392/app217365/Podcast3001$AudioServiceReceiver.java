/*
 * Updates the Podcast3001 screen from audio service broadcasts, but only while
 * owner.isPlaylistActive() is true. STATE_CHANGED redraws the list. POSITION_CHANGED takes the
 * progress bar's maximum from the bound service and its progress from SEEK_POSITION (default 0),
 * and shows that time in the time_current label. ERROR puts the message in the track title.
 */
package com.mivorio.dev2392.app217365;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class Podcast3001$AudioServiceReceiver extends BroadcastReceiver {

	final Podcast3001 owner;

	public Podcast3001$AudioServiceReceiver(Podcast3001 owner) {
		this.owner = owner;
	}

	/**
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		BaseAdapter adapter;
		String action;

		action = intent.getAction();
		// Every broadcast is dropped while another playlist is active, before the action is
		// checked.
		if (owner.isPlaylistActive()) {
			if ("com.mivorio.dev2392.app217365.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.STATE");
				int playerType = intent.getIntExtra("com.mivorio.dev2392.app217365.extra.PLAYER_TYPE", 0);

				adapter = (BaseAdapter) owner.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev2392.app217365.broadcast.POSITION_CHANGED".equals(action)) {
				// Everything here is skipped when there is no progress bar; the time label is
				// found once and kept in owner.timeCurrentView.
				if (owner.progressBar != null) {
					int seekPosition = intent.getIntExtra("com.mivorio.dev2392.app217365.extra.SEEK_POSITION", 0);
					owner.progressBar.setMax(owner.audioService.getDuration());
					owner.progressBar.setProgress(seekPosition);
					String formattedTime = TimeFormatter.formatTime(seekPosition);
					if (owner.timeCurrentView == null) {
						owner.timeCurrentView = (TextView) owner.findViewById(R.id.time_current);
					}
					if (owner.timeCurrentView != null) {
						owner.timeCurrentView.setText(formattedTime);
					}
				}
			} else if ("com.mivorio.dev2392.app217365.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			} else if ("com.mivorio.dev2392.app217365.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.mivorio.dev2392.app217365.broadcast.ERROR".equals(action)) {
				String message = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.ERROR_MESSAGE");
				// A missing message leaves the title unchanged.
				if (message != null) {
					owner.setTrackTitle(message);
				}
			}
		}
	}
}
