/*
 * Keeps the Podcast3004 screen in step with the audio service while the screen's playlist is the
 * one playing. State changes redraw the list, position changes move the seek bar and time label,
 * and errors replace the track title with the message. Every broadcast is dropped when
 * isPlaylistPlaying returns false.
 */
package com.mivorio.dev2392.app217365;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Podcast3004$AudioServiceReceiver extends BroadcastReceiver {

	final Podcast3004 podcast;
	
	public Podcast3004$AudioServiceReceiver(Podcast3004 podcast) {
		super();

		this.podcast = podcast;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();

		if (podcast.isPlaylistPlaying()) {
			if ("com.mivorio.dev2392.app217365.broadcast.STATE_CHANGED".equals(action)) {
				String newState = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.STATE");
				int playerType = intent.getIntExtra("com.mivorio.dev2392.app217365.extra.PLAYER_TYPE", 0);
				
				BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.mivorio.dev2392.app217365.broadcast.POSITION_CHANGED".equals(action)) {
				if (podcast.progressSeekBar != null) {
					int seekPosition = intent.getIntExtra("com.mivorio.dev2392.app217365.extra.SEEK_POSITION", 0);
					// The maximum is reset from the service's duration on every update, before the
					// progress is set, so the position lands on the current track's scale; e.g.
					// duration 300000 and position 150000 puts the thumb at mid-bar.
					podcast.progressSeekBar.setMax(podcast.audioService.getDuration());
					podcast.progressSeekBar.setProgress(seekPosition);

					podcast.setCurrentTime(Podcast3004.formatTime(seekPosition));
				}
			}
			else if ("com.mivorio.dev2392.app217365.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				// Nothing to update
			}
			else if ("com.mivorio.dev2392.app217365.broadcast.TRACK_CHANGED".equals(action)) {
				// Nothing to update
			}
			else if ("com.mivorio.dev2392.app217365.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.ERROR_MESSAGE");
				// A missing message leaves the title unchanged rather than blanking it.
				if (errorMessage != null) {
					podcast.setTrackTitle(errorMessage);
				}
			}
			
		}
	}
}
