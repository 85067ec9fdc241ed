/*
 * Reacts to broadcasts from the audio cache service on behalf of the podcast list screen passed to
 * its constructor. A STATUS_CHANGE broadcast, and a LOADED broadcast naming the cache data file,
 * redraw the list; LOADED also starts a fresh cache-state refresh. A DOWNLOADED or
 * ALREADY_IN_CACHE broadcast for a track of the screen's playlist with AUTOPLAY set hands that
 * playlist to the audio service and asks it to play the track. A DELETED broadcast for a playlist
 * track shows a long toast, and CANCELLED and ERROR change nothing.
 */
package com.mivorio.dev2392.app217365;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast2996$AudioCacheServiceReceiver extends BroadcastReceiver
{
	/**
	 * The screen whose list adapter, playlist and audio service every branch reads; it is set once
	 * by the constructor.
	 */
	final Podcast2996 activity;
	
	public Podcast2996$AudioCacheServiceReceiver(final Podcast2996 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		Podcast2996.access$4000();
		final String action = intent.getAction();
		if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.STATUS_CHANGE".equals(action))
		{
			final BaseAdapter baseAdapter = (BaseAdapter) this.activity.getListAdapter();
			if (baseAdapter != null)
			{
				baseAdapter.notifyDataSetChanged();
			}
		}
		else if (!"com.mivorio.dev2392.app217365.AudioCache.broadcast.DOWNLOADED".equals(action) && !"com.mivorio.dev2392.app217365.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
		{
			// Reached for every action except STATUS_CHANGE, DOWNLOADED and ALREADY_IN_CACHE,
			// which are handled above and below.
			if (!"com.mivorio.dev2392.app217365.AudioCache.broadcast.DELETED".equals(action))
			{
				if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.LOADED".equals(action))
				{
					final String fileName = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FILENAME");
					// Only the cache's own data file counts; a LOADED broadcast for any other file
					// name, or with no FILENAME extra, is ignored.
					if (fileName != null && fileName.equals("Podcast2996_cache.dat"))
					{
						Podcast2996.startCacheStateRefresh(this.activity);
						final BaseAdapter baseAdapter = (BaseAdapter) this.activity.getListAdapter();
						if (baseAdapter != null)
						{
							baseAdapter.notifyDataSetChanged();
						}
					}
				}
				else
				{
					if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.CANCELLED".equals(action))
					{
						return;
					}
					if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.ERROR".equals(action))
					{
						return;
					}
				}
			}
			else
			{
				final String deletedUri = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");
				// The toast appears only when the deleted URI is a track of the current playlist;
				// a missing or empty URI, or no playlist yet, shows nothing.
				if (deletedUri != null && deletedUri.length() > 0 && this.activity.playlist != null && this.activity.playlist.indexOfUri(deletedUri) != -1)
				{
					Toast.makeText(this.activity, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
				}
			}
		}
		else
		{
			final String downloadedUri = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");
			if (downloadedUri != null && downloadedUri.length() > 0)
			{
				int trackIndex = -1;
				if (this.activity.playlist != null)
				{
					trackIndex = this.activity.playlist.indexOfUri(downloadedUri);
				}
				// indexOfUri gives -1 when the URI is not in the playlist, so downloads of other
				// items, or those without the AUTOPLAY extra, never start playback here.
				if (trackIndex != -1 && intent.getBooleanExtra("com.mivorio.dev2392.app217365.extra.AUTOPLAY", false))
				{
					if (this.activity.audioService != null)
					{
						// The service is given the screen's playlist first so that TRACK_INDEX in
						// the play intent points into that same list; setRememberPosition receives
						// access$4000(), which returns true.
						this.activity.audioService.setPlaylist(this.activity.playlist);
						this.activity.audioService.syncPlaylist();
						this.activity.audioService.setRememberPosition(Podcast2996.access$4000());
					}
					final Intent playIntent = new Intent("com.mivorio.dev2392.app217365.audio.action.PLAY");
					playIntent.putExtra("com.mivorio.dev2392.app217365.extra.TRACK_INDEX", trackIndex);
					playIntent.putExtra("com.mivorio.dev2392.app217365.extra.PLAYER_TYPE", 2);
					this.activity.startService(playIntent);
					// Binding after the start lets the screen reach the service; bindAudioService
					// does nothing when a connection exists or a bind is already pending.
					this.activity.bindAudioService();
				}
			}
		}
	}
}
