/*
 * Applies results from the playlist manager service to the list screen. A loaded or expanded
 * playlist replaces the screen's playlist, takes the default repeat mode and the current play
 * order, is matched against the audio service and shown in the list. When no playlist could be
 * loaded the receiver asks for an expansion instead, and an ERROR_EXPANDING status hides the
 * refresh spinner.
 */
package com.mivorio.dev2392.app217365;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast2996$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Podcast2996 activity;
	
	public Podcast2996$PlaylistManagerReceiver(final Podcast2996 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		boolean attachToService = false;
		final String action = intent.getAction();
		if ("com.mivorio.dev2392.app217365.Podcast2996.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			// Decided before the screen's playlist is replaced: the service is given the new
			// playlist only if it has none or still holds the same playlist as the screen, so a
			// service playing some other list is left alone.
			if (this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)))
			{
				attachToService = true;
			}
			final RepeatMode repeatMode = Podcast2996.defaultRepeatMode();
			final ShuffleMode playOrder = this.activity.getPlayOrder();
			final Playlist playlist = (Playlist) intent.getParcelableExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.PLAYLIST");
			if (playlist != null)
			{
				this.activity.playlist = playlist;
				this.activity.playlist.setRepeatMode(repeatMode);
				this.activity.playlist.setShuffleMode(playOrder);
				// attachPlaylist copies the service's current index and player state into the new
				// playlist before the list is redrawn, so the playing row stays marked.
				Podcast2996.attachPlaylist(this.activity, this.activity.playlist);
				Podcast2996.refreshList(this.activity, this.activity.getListView());
				// Only the loaded branch saves here; the expansion request already carries
				// SAVE_AFTER_EXPANDING, so the manager saves expanded playlists itself.
				this.activity.savePlaylist();
				if (attachToService)
				{
					this.activity.audioService.setPlaylist(this.activity.playlist);
					this.activity.audioService.syncPlaylist();
				}
				Podcast2996.access$4800();
				Podcast2996.access$3000();
				Podcast2996.access$4000();
				// Rebuilds the options menu so the current-track entry reflects the new playlist.
				this.activity.invalidateOptionsMenu();
			}
		}
		else if ("com.mivorio.dev2392.app217365.Podcast2996.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			// No stored playlist was usable, so a fresh expansion is requested; its result arrives
			// later as PLAYLIST_EXPANDED or ERROR.
			this.activity.expandPlaylist();
		}
		else if ("com.mivorio.dev2392.app217365.Podcast2996.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			if (this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)))
			{
				attachToService = true;
			}
			final RepeatMode repeatMode = Podcast2996.defaultRepeatMode();
			final ShuffleMode playOrder = this.activity.getPlayOrder();
			final Playlist expandedPlaylist = (Playlist) intent.getParcelableExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.PLAYLIST");
			if (expandedPlaylist != null)
			{
				this.activity.playlist = expandedPlaylist;
				this.activity.playlist.setRepeatMode(repeatMode);
				this.activity.playlist.setShuffleMode(playOrder);
				Podcast2996.attachPlaylist(this.activity, this.activity.playlist);
				Podcast2996.refreshList(this.activity, this.activity.getListView());
				if (attachToService)
				{
					this.activity.audioService.setPlaylist(this.activity.playlist);
					this.activity.audioService.syncPlaylist();
				}
				Podcast2996.access$4000();
				this.activity.invalidateOptionsMenu();
			}
			// The spinner is hidden even when the broadcast carries no playlist, so a failed
			// expansion never leaves it spinning.
			this.activity.hideRefreshProgress();
		}
		else if (!"com.mivorio.dev2392.app217365.Podcast2996.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
		{
			if ("com.mivorio.dev2392.app217365.Podcast2996.PlaylistManager.broadcast.ERROR".equals(action))
			{
				final String stringExtra = intent.getStringExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.STATUS");
				if (stringExtra != null)
				{
					// valueOf throws IllegalArgumentException for a status string that is not a
					// PlaylistStatus constant; only ERROR_EXPANDING is acted on.
					switch (PlaylistStatus.valueOf(stringExtra))
					{
						case ERROR_EXPANDING:
						{
							this.activity.hideRefreshProgress();
							break;
						}
						default:
						{
							break;
						}
					}
				}
			}
		}
	}
}
