/*
 * Handles replies from the playlist manager service for the Podcast2999 activity. When a load or
 * expand returns, it installs the new playlist in the activity and in the audio service, then
 * rebuilds the list and the menu. A failed load falls back to an expand, and an expand error
 * clears the refresh spinner. The activity's playlist field is replaced here, so the receiver must
 * stay registered, from onStart to onStop, while a request is pending.
 */
package com.mivorio.dev2392.app217365;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast2999$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Podcast2999 podcast;
	
	public Podcast2999$PlaylistManagerReceiver(Podcast2999 inPodcast2999)
	{
		super();
		
		podcast = inPodcast2999;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.mivorio.dev2392.app217365.Podcast2999.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Decided before podcast.playlist is replaced: the service takes the new list only if
			// it has none yet or is playing the list being replaced.
			boolean toPlay = (podcast.audioService != null) && (podcast.audioService.getPlaylist() == null || podcast.audioService.getPlaylist().isSamePlaylist(podcast.playlist));
			// Repeat always starts OFF for a freshly delivered list, while shuffle follows the
			// activity's current mode.
			RepeatMode repeatMode = RepeatMode.OFF;
			ShuffleMode shuffleMode = podcast.getShuffleMode();
			Playlist newPlaylist = intent.getParcelableExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.PLAYLIST");
			if (newPlaylist != null) {
				podcast.playlist = newPlaylist;
				podcast.playlist.setRepeatMode(repeatMode);
				podcast.playlist.setShuffleMode(shuffleMode);
				// Syncing copies the service's current track and player state onto the new object
				// before the list is redrawn.
				podcast.syncPlaylist(podcast.playlist);
				podcast.refreshListAdapter(podcast.getListView());
				// A loaded list is written back to the playlist file; the expanded case below
				// skips this because the expand request already asks the manager to save.
				podcast.savePlaylistToFile();
				if (toPlay) {
					podcast.audioService.setPlaylist(podcast.playlist);
					podcast.audioService.syncPlaylist();
				}
				podcast.invalidateOptionsMenu();
			}
		} else if ("com.mivorio.dev2392.app217365.Podcast2999.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// With no stored list to load, the activity asks the manager to build one from the
			// resource arrays.
			podcast.expandPlaylist();
		} else if ("com.mivorio.dev2392.app217365.Podcast2999.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean toPlay = (podcast.audioService != null) && (podcast.audioService.getPlaylist() == null || podcast.audioService.getPlaylist().isSamePlaylist(podcast.playlist));
			RepeatMode repeatMode = RepeatMode.OFF;
			ShuffleMode shuffleMode = podcast.getShuffleMode();
			Playlist newPlaylist = intent.getParcelableExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.PLAYLIST");
			if (newPlaylist != null) {
				podcast.playlist = newPlaylist;
				podcast.playlist.setRepeatMode(repeatMode);
				podcast.playlist.setShuffleMode(shuffleMode);
				podcast.syncPlaylist(podcast.playlist);
				podcast.refreshListAdapter(podcast.getListView());
				if (toPlay) {
					podcast.audioService.setPlaylist(podcast.playlist);
					podcast.audioService.syncPlaylist();
				}
				podcast.invalidateOptionsMenu();
			}
			// The spinner is cleared even when no playlist came back, so a failed expand does not
			// leave it running.
			podcast.hideRefreshProgress();
		} else if ("com.mivorio.dev2392.app217365.Podcast2999.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.mivorio.dev2392.app217365.Podcast2999.PlaylistManager.broadcast.ERROR".equals(action)) {
			String info = intent.getStringExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.STATUS");
			if (info != null) {
				// valueOf throws IllegalArgumentException if the status text does not name a
				// PlaylistStatus constant.
				PlaylistStatus playlistStatus = PlaylistStatus.valueOf(info);
				switch (playlistStatus) {
				case ERROR_EXPANDING:
					podcast.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}
