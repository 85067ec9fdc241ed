/*
 * Applies results from the playlist manager service to the podcast list activity. A loaded or
 * expanded playlist replaces the activity's playlist, gets repeat off and the activity's shuffle
 * mode, is attached to the audio service and shown in the list; a loaded one is also written back
 * through savePlaylist. A failed load makes the activity request an expansion instead. Expansion
 * results and expansion errors hide the refresh indicator.
 */
package com.mivorio.dev2392.app217365;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

	public class Podcast2994$PlaylistManagerReceiver extends BroadcastReceiver {
		
		/**
		 * The activity whose playlist field, audio service and menu this receiver updates.
		 */
		final Podcast2994 podcast;

		public Podcast2994$PlaylistManagerReceiver(Podcast2994 podcast) {
			this.podcast = podcast;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev2392.app217365.Podcast2994.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Decided before the playlist field is replaced, so it compares against the old
				// playlist: true when the service has no playlist or is playing the one being
				// replaced.
				boolean restart = this.podcast.audioService != null && (this.podcast.audioService.getPlaylist() == null || this.podcast.audioService.getPlaylist().isSamePlaylist(this.podcast.playlist));
				RepeatMode repeatMode = RepeatMode.OFF;
				ShuffleMode shuffleMode = this.podcast.getShuffleMode();
				Playlist newPlaylist = (Playlist) intent
						.getParcelableExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.PLAYLIST");
				if (newPlaylist != null) {
					// Copy some settings to the playlist
					this.podcast.playlist = newPlaylist;
					// Repeat is always reset to OFF on load, whatever mode the saved playlist
					// carried.
					this.podcast.playlist.setRepeatMode(repeatMode);
					this.podcast.playlist.setShuffleMode(shuffleMode);

					// Hand the loaded playlist to a running audio service
					this.podcast.attachPlaylist(this.podcast.playlist);
					this.podcast.refreshListAdapter(this.podcast.getListView());
					// Sends the playlist with the settings just applied back to the manager's SAVE
					// action for the same JSON file.
					this.podcast.savePlaylist();
					// Attach the playlist again if the service had none or had this one
					if (restart) {
						this.podcast.audioService.setPlaylist(this.podcast.playlist);
						this.podcast.audioService.syncPlaylist();
					}
					// The options menu is rebuilt so the go-to-current-track item is re-evaluated
					// for the new playlist.
					this.podcast.invalidateOptionsMenu();
				}
			} else if ("com.mivorio.dev2392.app217365.Podcast2994.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// With no saved playlist, the list is built by expansion, which also shows the
				// refresh indicator until PLAYLIST_EXPANDED or ERROR arrives.
				this.podcast.expandPlaylist();
			} else if ("com.mivorio.dev2392.app217365.Podcast2994.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean restart = this.podcast.audioService != null && (this.podcast.audioService.getPlaylist() == null || this.podcast.audioService.getPlaylist().isSamePlaylist(this.podcast.playlist));
				RepeatMode repeatMode = RepeatMode.OFF;
				ShuffleMode shuffleMode = this.podcast.getShuffleMode();
				Playlist newPlaylist = (Playlist) intent
						.getParcelableExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.PLAYLIST");
				if (newPlaylist != null) {
					// Copy some settings to the loaded playlist
					this.podcast.playlist = newPlaylist;
					this.podcast.playlist.setRepeatMode(repeatMode);
					this.podcast.playlist.setShuffleMode(shuffleMode);

					// Hand the expanded playlist to a running audio service
					this.podcast.attachPlaylist(this.podcast.playlist);
					this.podcast.refreshListAdapter(this.podcast.getListView());
					if (restart) {
						this.podcast.audioService.setPlaylist(this.podcast.playlist);
						this.podcast.audioService.syncPlaylist();
					}
					this.podcast.invalidateOptionsMenu();
				}
				// Hidden even when the broadcast carried no playlist, so the spinner started by
				// expandPlaylist always ends with this broadcast.
				this.podcast.hideRefreshIndicator();
			} else if ("com.mivorio.dev2392.app217365.Podcast2994.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			} else if ("com.mivorio.dev2392.app217365.Podcast2994.PlaylistManager.broadcast.ERROR".equals(action)) {
				String status = intent.getStringExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.STATUS");
				if (status != null) {
					// valueOf throws IllegalArgumentException for a string that is not a
					// PlaylistStatus constant name.
					PlaylistStatus statusEnum = PlaylistStatus.valueOf(status);
					switch (statusEnum) {
					// Only an expansion error ends the refresh spinner; other error statuses leave
					// the screen unchanged.
					case ERROR_EXPANDING:
						this.podcast.hideRefreshIndicator();
						break;
					default:
						break;
					}
				}
			}
		}
	}
