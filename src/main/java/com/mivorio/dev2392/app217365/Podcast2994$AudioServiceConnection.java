package com.mivorio.dev2392.app217365;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Podcast2994's connection to the audio service. An empty player takes this screen's playlist;
 * a player holding the same playlist is adopted, so the list shows the service's instance. The
 * play time follows at once when the service plays this playlist.
 */
final class Podcast2994$AudioServiceConnection implements ServiceConnection {
	final Podcast2994 podcast;

	Podcast2994$AudioServiceConnection(Podcast2994 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		this.podcast.audioService = (AudioService) ((ServiceBinder) binder).getService();
		this.podcast.audioServiceConnected = true;
		this.podcast.audioService.setActive(true);
		if (this.podcast.playlist != null) {
			Playlist current = this.podcast.audioService.getPlaylist();
			if (current == null || current.size() == 0) {
				this.podcast.audioService.setPlaylist(this.podcast.playlist);
				this.podcast.audioService.syncPlaylist();
			} else if (this.podcast.playlist.matches(current)) {
				this.podcast.playlist = current;
				this.podcast.audioService.syncPlaylist();
				PlaylistAdapter adapter = (PlaylistAdapter) this.podcast.getListAdapter();
				if (adapter != null)
					adapter.setPlaylist(current);
			}
			if (this.podcast.isCurrentPlaylistPlaying() && this.podcast.progressBar != null) {
				this.podcast.progressBar.setMax(this.podcast.audioService.getDuration());
				this.podcast.progressBar.post(this.podcast.updateRunnable);
			}
		}
		this.podcast.invalidateOptionsMenu();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		this.podcast.audioServiceConnected = false;
		this.podcast.audioService = null;
	}
}
