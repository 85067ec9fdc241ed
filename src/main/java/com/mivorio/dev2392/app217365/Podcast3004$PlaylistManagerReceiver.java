/*
 * Applies the playlist manager's results to the Podcast3004 screen. A loaded or expanded playlist
 * replaces the screen's playlist, gets repeat off and the screen's shuffle order, is synced and
 * redrawn, and goes to the service too if the service was on it. A loaded playlist is also saved,
 * while the expanded branch ends the refresh spinner. A missing playlist triggers expansion, and
 * an ERROR_EXPANDING status also hides the spinner.
 */
package com.mivorio.dev2392.app217365;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3004$PlaylistManagerReceiver extends BroadcastReceiver {

	final Podcast3004 podcast;
	
	public Podcast3004$PlaylistManagerReceiver(Podcast3004 podcast) {
		super();
		
		this.podcast = podcast;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev2392.app217365.Podcast3004.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Worked out from the old playlist before it is replaced: true when the service exists
			// and either has no playlist or holds the same one as the screen, so a service busy
			// with a different playlist keeps its own tracks.
			boolean wasPlaying = podcast.audioService != null && (podcast.audioService.getPlaylist() == null
					|| podcast.audioService.getPlaylist().isSamePlaylist(podcast.playlist));

			// Every new playlist starts with repeat OFF, while shuffle follows the order the
			// screen currently reports.
			RepeatMode repeatMode = RepeatMode.OFF;
			ShuffleMode shuffleMode = podcast.getPlaybackOrder();

			Playlist newPlaylist = intent.getParcelableExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.PLAYLIST");
			if (newPlaylist != null) {

				podcast.playlist = newPlaylist;
				podcast.playlist.setRepeatMode(repeatMode);
				podcast.playlist.setShuffleMode(shuffleMode);

				podcast.syncServicePlaylist(podcast.playlist);
				
				podcast.restoreListState(podcast.getListView());

				podcast.savePlaylist();

				if (wasPlaying) {
					// Update the audio service with the new tracks
					podcast.audioService.setPlaylist(podcast.playlist);
					podcast.audioService.syncPlaylist();
				}

				podcast.invalidateOptionsMenu();
			}
		}
		else if ("com.mivorio.dev2392.app217365.Podcast3004.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// When the manager reports no loaded playlist, the screen falls straight through to
			// expandPlaylist.
			podcast.expandPlaylist();
		}
		else if ("com.mivorio.dev2392.app217365.Podcast3004.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Saved playlist. We don't need to do anything in response
			// to this.
		}
		else if ("com.mivorio.dev2392.app217365.Podcast3004.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean wasPlaying = podcast.audioService != null && (podcast.audioService.getPlaylist() == null
					|| podcast.audioService.getPlaylist().isSamePlaylist(podcast.playlist));

			RepeatMode repeatMode = RepeatMode.OFF;
			ShuffleMode shuffleMode = podcast.getPlaybackOrder();

			Playlist newPlaylist = intent.getParcelableExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.PLAYLIST");
			if (newPlaylist != null) {

				podcast.playlist = newPlaylist;
				podcast.playlist.setRepeatMode(repeatMode);
				podcast.playlist.setShuffleMode(shuffleMode);

				podcast.syncServicePlaylist(podcast.playlist);

				podcast.restoreListState(podcast.getListView());

				// Update the audio service with the new tracks
				if (wasPlaying) {
					podcast.audioService.setPlaylist(podcast.playlist);
					podcast.audioService.syncPlaylist();
				}

				podcast.invalidateOptionsMenu();
			}

			// Runs even when the intent carried no playlist, so the spinner ends on an empty
			// result too.
			podcast.hideRefreshProgress();
		}
		else if ("com.mivorio.dev2392.app217365.Podcast3004.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusText = intent.getStringExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.STATUS");
			if (statusText != null) {
				// valueOf throws IllegalArgumentException for text that is not a PlaylistStatus
				// name, and of the valid names only ERROR_EXPANDING leads to any action.
				PlaylistStatus status = PlaylistStatus.valueOf(statusText);
				switch (status) {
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
