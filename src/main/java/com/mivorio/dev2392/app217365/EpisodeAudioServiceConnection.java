/*
 * Connects a Podcast2995_Episode screen to the audio playback service. On connect it stores the
 * service, refreshes the playback UI and reconciles playlists; on disconnect it clears the
 * reference and the flag. When the episode has its own playlist, that playlist is pushed to the
 * service if the service's playlist is empty or idle. If the two playlists match, the episode
 * takes the service's instance instead. Blinking starts when the service is paused on this
 * episode's track. Without its own playlist, the episode adopts the service's playlist under the
 * conditions noted below.
 */
package com.mivorio.dev2392.app217365;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeAudioServiceConnection implements ServiceConnection {
	final Podcast2995_Episode episode;

	EpisodeAudioServiceConnection(Podcast2995_Episode episode) {
		this.episode = episode;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
		// The binder must be a ServiceBinder; any other binder type throws ClassCastException on
		// this cast.
		this.episode.audioService = ((AudioService) ((ServiceBinder) service).getService());
		if (this.episode.audioService != null) {
			this.episode.audioConnected = true;
			this.episode.updatePlaybackUi();
			Playlist current;
			if (this.episode.playlist != null) {
				current = this.episode.audioService.getPlaylist();
				if (current == null || current.size() == 0) {
					this.episode.audioService.setPlaylist(this.episode.playlist);
					this.episode.audioService.syncPlaylist();
				} else if (this.episode.playlist.matches(current)) {
					// A matching playlist is replaced by the service's instance, so both sides
					// share one object and one current index.
					this.episode.playlist = current;
				} else if ((current.getPlayerState() != PlayerState.Preparing) && (current.getPlayerState() != PlayerState.Playing)
						&& (current.getPlayerState() != PlayerState.Paused)) {
					// The service's playlist is replaced only when it is not preparing, playing or
					// paused, so an active unrelated session is not interrupted.
					this.episode.audioService.setPlaylist(this.episode.playlist);
					this.episode.audioService.syncPlaylist();
				}
				this.episode.invalidateOptionsMenu();
				boolean pausedOnTrack;
				boolean checkItem;
				AudioItem item;
				// Blinking needs three things: the playlist index equals this track, the service
				// is paused, and the playlist's current item is the same item the service holds.
				if (this.episode.audioService != null && (this.episode.playlist.getCurrentIndex() == this.episode.trackIndex)
						&& (this.episode.audioService.state == PlayerState.Paused)) {
					pausedOnTrack = true;
				} else {
					pausedOnTrack = false;
				}
				if (pausedOnTrack == true) {
					checkItem = true;
				} else {
					checkItem = false;
				}
				if (checkItem) {
					item = this.episode.playlist.getCurrentItem();
					if (item != null && (item.isSameItem(this.episode.audioService.getCurrentItem()))) {
						this.episode.startBlinking();
					}
				}

			} else {
				current = this.episode.audioService.getPlaylist();
				// Without its own playlist, the episode adopts the player's one in play mode 2.
				// The episode's class name must equal the playlist's class name or contain its
				// tag; the current index then goes to showTrack.
				if (current != null && current.size() > 0 && this.episode.audioService.getPlayerType() == 2) {
					String episodeClassName = this.episode.getClass().getName();
					if ((episodeClassName.equals(current.getOwnerClassName())) || (episodeClassName.contains(current.getOwnerClassName()))) {
						this.episode.playlist = current;
						this.episode.showTrack(this.episode.playlist.getCurrentIndex());
					}
				}
			}

		}

	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		this.episode.audioConnected = false;
		this.episode.audioService = null;
	}
}
