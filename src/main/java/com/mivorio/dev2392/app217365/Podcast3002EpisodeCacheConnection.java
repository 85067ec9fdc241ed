/*
 * Connects the Podcast3002 episode screen to the audio cache service. On connect it stores the
 * service, marks it bound, passes a fixed name to playItem, refreshes the current track's status,
 * may restore its seek position and updates the download menu. On disconnect both fields are
 * cleared.
 */
package com.mivorio.dev2392.app217365;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Podcast3002EpisodeCacheConnection implements ServiceConnection {
	Podcast3002EpisodeCacheConnection(Podcast3002_Episode activity) {
		episode = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		episode.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
		// The bound flag is set before the null check, so it is true even when getService returned
		// null.
		episode.cacheServiceBound = true;
		if (episode.cacheService != null) {
			episode.cacheService.playItem("Podcast3002_cache.dat");
			if (episode.playlist != null) {
				// If getItem returns null for currentTrack, status and position are skipped, but
				// the download menu still updates.
				AudioItem item = episode.playlist.getItem(episode.currentTrack);
				if (item != null) {
					episode.updateStatus(item.getUri());
					if (episode.audioService == null) {
						episode.restoreSeekPosition(item.getUri());
					} else {
						// only restore the saved position when this episode is not the one the service is playing
						boolean bool = episode.playlist.isSamePlaylist(episode.audioService.getPlaylist());
						if (bool)
							bool = episode.audioService.getCurrentIndex() == episode.currentTrack;
						if (!bool)
							episode.restoreSeekPosition(item.getUri());
					}
				}
				episode.updateDownloadMenu();
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		episode.cacheServiceBound = false;
		episode.cacheService = null;
	}

	final Podcast3002_Episode episode;
}
