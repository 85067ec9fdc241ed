/*
 * Updates the podcast list activity from audio service broadcasts, but only while the service is
 * playing the activity's own playlist; every broadcast is dropped otherwise. State changes redraw
 * the list, position changes move the seek bar and the elapsed time text, and errors replace the
 * track title with the message. Now-playing text and track-change broadcasts are matched but
 * trigger nothing.
 */
package com.mivorio.dev2392.app217365;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

	public class Podcast2994$AudioServiceReceiver extends BroadcastReceiver {
		
		/**
		 * The activity whose views and service reference this receiver updates.
		 */
		final Podcast2994 podcast;

		public Podcast2994$AudioServiceReceiver(Podcast2994 podcast) {
			this.podcast = podcast;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// isCurrentPlaylistPlaying also proves audioService is non-null, which the position
			// branch relies on when it reads the duration.
			if (this.podcast.isCurrentPlaylistPlaying()) {
				if ("com.mivorio.dev2392.app217365.broadcast.STATE_CHANGED".equals(action)) {
					intent.getStringExtra("com.mivorio.dev2392.app217365.extra.STATE");
					intent.getIntExtra("com.mivorio.dev2392.app217365.extra.PLAYER_TYPE", 0);

					BaseAdapter adapter = (BaseAdapter) this.podcast.getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else if ("com.mivorio.dev2392.app217365.broadcast.POSITION_CHANGED".equals(action)) {
					if (this.podcast.progressBar != null) {
						// A missing position reads as 0; the maximum is refreshed from the service
						// on every update, so a new track's length takes effect with its first
						// position broadcast.
						int pos = intent.getIntExtra("com.mivorio.dev2392.app217365.extra.SEEK_POSITION", 0);
						this.podcast.progressBar.setMax(this.podcast.audioService.getDuration());
						this.podcast.progressBar.setProgress(pos);
						String timeText = TimeFormatter.formatTime(pos);

						// The time view is looked up lazily and cached in the activity's field,
						// which showCurrentTime shares.
						if (this.podcast.currentTimeView == null)
							this.podcast.currentTimeView = (TextView) this.podcast.findViewById(R.id.time_current);
						if (this.podcast.currentTimeView != null)
							this.podcast.currentTimeView.setText(timeText);
					}
				} else if ("com.mivorio.dev2392.app217365.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				} else if ("com.mivorio.dev2392.app217365.broadcast.TRACK_CHANGED".equals(action)) {
				} else if ("com.mivorio.dev2392.app217365.broadcast.ERROR".equals(action)) {
					String errorMessage = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.ERROR_MESSAGE");
					if (errorMessage != null)
						this.podcast.setTrackTitle(errorMessage);
				}
			}
		}
	}
