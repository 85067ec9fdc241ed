package com.mivorio.dev2392.app217365;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Podcast3002EpisodeCacheConnection implements ServiceConnection {
	Podcast3002EpisodeCacheConnection(Podcast3002_Episode paramPodcast3002_Episode) {
		episode = paramPodcast3002_Episode;
	}

	@Override
	public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder) {
		episode.cacheService = (AudioCacheService)((ServiceBinder)paramIBinder).getService();
		// The bound flag is set even when getService() returns null; every later step is then
		// skipped.
		episode.cacheServiceBound = true;
		if (episode.cacheService != null) {
			episode.cacheService.playItem("Podcast3002_cache.dat");
			if (episode.playlist != null) {
				AudioItem localAudioItem = episode.playlist.getItem(episode.currentTrack);
				if (localAudioItem != null) {
					episode.updateStatus(localAudioItem.getUri());
					// With no audio service there is no live position, so the saved one is
					// restored.
					if (episode.audioService == null) {
						episode.restoreSeekPosition(localAudioItem.getUri());
					} else {
						// only restore the saved position when this episode is not the one the service is playing
						boolean bool = episode.playlist.isSamePlaylist(episode.audioService.getPlaylist());
						if (bool)
							bool = episode.audioService.getCurrentIndex() == episode.currentTrack;
						if (!bool)
							episode.restoreSeekPosition(localAudioItem.getUri());
					}
				}
				// Runs whenever a playlist exists, even when currentTrack has no item.
				episode.updateDownloadMenu();
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName paramComponentName) {
		episode.cacheServiceBound = false;
		episode.cacheService = null;
	}

	final Podcast3002_Episode episode;
}
