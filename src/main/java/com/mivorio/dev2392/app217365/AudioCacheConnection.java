package com.mivorio.dev2392.app217365;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Podcast2994's connection to the cache service: loads this podcast's cache file and hands the
 * service to the list adapter, which shows each episode's cache state.
 */
final class AudioCacheConnection implements ServiceConnection {
	private final Podcast2994 podcast;

	AudioCacheConnection(Podcast2994 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		podcast.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		podcast.audioCacheBound = true;
		podcast.audioCacheService.playItem("Podcast2994_cache.dat");
		PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
		if (adapter != null)
			adapter.setCacheStore(podcast.audioCacheService);
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		podcast.audioCacheBound = false;
		podcast.audioCacheService = null;
		PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
		if (adapter != null)
			adapter.setCacheStore(null);
	}
}
