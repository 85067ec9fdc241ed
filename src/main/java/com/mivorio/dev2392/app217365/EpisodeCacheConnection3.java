/*
 * Receives the cache service binding for an episode screen and stores the service on the episode.
 * It then loads the cache file and refreshes the status, the cache progress of the current track
 * and the download items. On disconnect it clears the service reference and the bound flag.
 */
package com.mivorio.dev2392.app217365;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheConnection3 implements ServiceConnection 
{
	final Podcast3004_Episode episode;

	EpisodeCacheConnection3(Podcast3004_Episode episode)
	{
		this.episode = episode;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service)
	{
		// The binder must be a ServiceBinder; a binder of any other type throws ClassCastException
		// here.
		ServiceBinder b = (ServiceBinder) service;

		this.episode.audioCacheService = (AudioCacheService) b.getService();

		this.episode.cacheServiceBound = true;
	
		if (this.episode.audioCacheService != null)
		{
			this.episode.audioCacheService.loadCache("Podcast3004_cache.dat");

			if (this.episode.playlist != null)
			{
				AudioItem item = this.episode.playlist.getItem(this.episode.currentTrack);

				if (item != null)
				{
					this.episode.refreshStatus(item.getUri());
		
					if (this.episode.audioService != null)
					{
    					boolean match;
    					// dirty is true only when the audio service holds this episode's playlist.
    					// match also needs the service's current index to equal currentTrack:
    					// indexes 4 and 4 give true, 4 and 5 give false.
    					boolean dirty = ((this.episode.playlist != null) && (this.episode.playlist.isSamePlaylist(this.episode.audioService.getPlaylist()) == true));

    					if (dirty == true)
    					{
    						int trackID = this.episode.audioService.getCurrentIndex();

    						if (trackID == this.episode.currentTrack)
    						{
    							match = true;
    						}
    						else
    						{
    							match = false;
    						}
    					}
    					else
    					{
    						match = false;
    					}
   					
    					// Cache progress is pushed only when the audio service is absent or not on
    					// this exact playlist and track.
    					if (match == false)
    					{
                            this.episode.updateCacheProgress(item.getUri());
    					}					
					}
					else
					{
                        this.episode.updateCacheProgress(item.getUri());				
					}
				}
			
				// Runs whenever a playlist exists, even if the item at currentTrack was null.
				this.episode.updateDownloadItems();			
			}	
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) 
	{
		this.episode.cacheServiceBound = false;
		this.episode.audioCacheService = null;
	}
}
