/*
 * Updates the list screen from audio service broadcasts, but only while the service is playing the
 * screen's own playlist; otherwise every broadcast is dropped. State changes redraw the list,
 * position changes move the seek bar and the current-time label, and an ERROR broadcast carrying a
 * message shows that message as the track title.
 */
package com.mivorio.dev2392.app217365;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Podcast2996$AudioServiceReceiver extends BroadcastReceiver
{
	final Podcast2996 activity;
	
	public Podcast2996$AudioServiceReceiver(final Podcast2996 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		final String action = intent.getAction();
		if (this.activity.isPlayingOwnPlaylist())
		{
			if ("com.mivorio.dev2392.app217365.broadcast.STATE_CHANGED".equals(action))
			{
				intent.getStringExtra("com.mivorio.dev2392.app217365.extra.STATE");
				intent.getIntExtra("com.mivorio.dev2392.app217365.extra.PLAYER_TYPE", 0);
				final BaseAdapter baseAdapter = (BaseAdapter) this.activity.getListAdapter();
				if (baseAdapter != null)
				{
					baseAdapter.notifyDataSetChanged();
				}
			}
			else if ("com.mivorio.dev2392.app217365.broadcast.POSITION_CHANGED".equals(action))
			{
				if (this.activity.seekBar != null)
				{
					// The maximum is reread from the service on every position update, so a new
					// track's duration takes effect without a separate event; audioService is
					// non-null here because isPlayingOwnPlaylist has already checked it.
					final int intExtra = intent.getIntExtra("com.mivorio.dev2392.app217365.extra.SEEK_POSITION", 0);
					this.activity.seekBar.setMax(this.activity.audioService.getDuration());
					this.activity.seekBar.setProgress(intExtra);
					// The label shows the same position as the bar, formatted by TimeFormatter.
					Podcast2996.setCurrentTime(this.activity, Podcast2996.formatTime(intExtra));
				}
				else
				{
					Podcast2996.access$3000();
				}
			}
			else if ("com.mivorio.dev2392.app217365.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				Podcast2996.access$3600();
			}
			else if (!"com.mivorio.dev2392.app217365.broadcast.TRACK_CHANGED".equals(action))
			{
				if ("com.mivorio.dev2392.app217365.broadcast.ERROR".equals(action))
				{
					final String stringExtra = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.ERROR_MESSAGE");
					if (stringExtra != null)
					{
						Podcast2996.showTrackTitle(this.activity, stringExtra);
					}
				}
			}
		}
	}
}
