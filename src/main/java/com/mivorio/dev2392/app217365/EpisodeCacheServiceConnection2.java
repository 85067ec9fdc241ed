package com.mivorio.dev2392.app217365;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Cache service connection
 *
 */
final class EpisodeCacheServiceConnection2 implements ServiceConnection
{
	/**Parent activity */
	final Podcast3000_Episode episode;
	
	/**
	 * Constructor
	 * 
	 */
	EpisodeCacheServiceConnection2(Podcast3000_Episode episode)
	{
		this.episode = episode;
	}
	
	@Override
	public void onServiceConnected(ComponentName className, IBinder binder)
	{
		episode.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
		// cacheConnected is set even when getService returned null.
		episode.cacheConnected = true;
		if (episode.audioCacheService != null)
		{
			//initialize the service
			episode.audioCacheService.playItem("Podcast3000_cache.dat");
			
			if (episode.playlist != null)
			{
				//set the initial status
				AudioItem item = episode.playlist.getItem(episode.trackIndex);
				if (item != null)
				{
					// Shows the cached status for the track at trackIndex as soon as the cache is
					// available.
					episode.updateStatusFromCache(item.getUri());
					
					if (episode.audioService != null)
					{
						//see if the episode audio player is likely currently playing
						boolean audioPlaying = false;
						// When the player is on this exact track, its live position drives the
						// seekbar, so the cached progress is not applied.
						if ((episode.playlist.isSamePlaylist(episode.audioService.getPlaylist())) && (episode.audioService.getCurrentIndex() == episode.trackIndex))
							audioPlaying = true;
						
						//see if we should update the seekbar position
						if (!audioPlaying)
							episode.updateProgressFromCache(item.getUri());
					}
					else
					{
						//update the seekbar position
						episode.updateProgressFromCache(item.getUri());
					}
				}//if (item != null)
				
				//update the menu visibility flags
				episode.updateMenuVisibility();
			}//if (episode.playlist != null)
		}//if (episode.audioCacheService != null)
	}//public void onServiceConnected(ComponentName className, IBinder binder)
	
	@Override
	public void onServiceDisconnected(ComponentName name)
	{
		episode.cacheConnected = false;
		episode.audioCacheService = null;
	}
}//final class EpisodeCacheServiceConnection2 implements ServiceConnection
