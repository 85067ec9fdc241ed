/*
 * Connects the cache service to the podcast list screen. On connect it stores the service and
 * loads the cache file. If the audio service holds the same playlist, it marks that service
 * active. It then gives the cache service to the list adapter and starts the cache load task. On
 * disconnect it clears the service, the data source and the adapter's cache store.
 */
package com.mivorio.dev2392.app217365;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PodcastCacheConnection implements ServiceConnection
{
	final Podcast3004 podcast;

	PodcastCacheConnection(Podcast3004 podcast)
	{
		this.podcast = podcast;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service)
	{
		ServiceBinder binder = (ServiceBinder) service;

		this.podcast.audioCacheService = (AudioCacheService) binder.getService();
	
		this.podcast.audioCacheBound = true;
	
		// The cache file is loaded before the adapter and the load task receive the service, so
		// both start from the loaded entries.
		this.podcast.audioCacheService.loadCache("Podcast3004_cache.dat");
		
	
		if ((this.podcast.audioService != null) && (this.podcast.playlist != null))
		{
			if (this.podcast.playlist.isSamePlaylist(this.podcast.audioService.getPlaylist()))
			{
				this.podcast.audioService.setActive(true);
			}
		}

		PlaylistAdapter adapter = (PlaylistAdapter)this.podcast.getListAdapter();
		
		if (adapter != null)
		{
			adapter.setCacheStore(this.podcast.audioCacheService);
		}

		this.podcast.startCacheLoadTask();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) 
	{
		this.podcast.audioCacheBound = false;
		this.podcast.audioCacheService = null;
		
		this.podcast.dataSource = null;

		
		PlaylistAdapter adapter = (PlaylistAdapter)this.podcast.getListAdapter();
		
		if (adapter != null)
		{
			adapter.setCacheStore(null);
		}
	}
}
