/*
 * Mirrors playback events from the audio service onto the Podcast2999 screen. It does this only
 * when the service is playing the playlist this activity shows. It redraws the list on state
 * changes, moves the seek bar and elapsed-time label on position updates, and shows service error
 * text in the title area.
 */
package com.mivorio.dev2392.app217365;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Podcast2999$AudioServiceReceiver extends BroadcastReceiver
{
	final Podcast2999 podcast;

	public Podcast2999$AudioServiceReceiver(Podcast2999 inPodcast2999)
	{
		super();
		
		podcast = inPodcast2999;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Events from a different playlist are dropped whole, so they cannot move this screen's
		// seek bar or title.
		boolean isPlaying = podcast.isPlayingPlaylist();

		if (isPlaying) {
			if ("com.mivorio.dev2392.app217365.broadcast.STATE_CHANGED".equals(action)) {
				intent.getStringExtra("com.mivorio.dev2392.app217365.extra.STATE");
				intent.getIntExtra("com.mivorio.dev2392.app217365.extra.PLAYER_TYPE", 0);
				BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev2392.app217365.broadcast.POSITION_CHANGED".equals(action)) {
				// seekBar is null between onStop and the next onStart. audioService is known to be
				// non-null here because isPlayingPlaylist checked it.
				if (podcast.seekBar != null) {
					int seekPos = intent.getIntExtra("com.mivorio.dev2392.app217365.extra.SEEK_POSITION", 0);
					// The maximum is reset on every update so a track change takes effect without
					// a separate event, with progress and duration in the same units.
					podcast.seekBar.setMax(podcast.audioService.getDuration());
					podcast.seekBar.setProgress(seekPos);
					podcast.showCurrentTime(TimeFormatter.formatTime(seekPos));
				}
			} else if ("com.mivorio.dev2392.app217365.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			} else if ("com.mivorio.dev2392.app217365.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.mivorio.dev2392.app217365.broadcast.ERROR".equals(action)) {
				String strErr = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.ERROR_MESSAGE");
				if (strErr != null) {
					podcast.showTrackTitle(strErr);
				}
			}
		}
	}
}
