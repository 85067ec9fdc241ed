package com.mivorio.dev2392.app217365;

/**
 * Delayed state runnable
 *
 */
final class ReceiverStateRunnable implements Runnable
{
	/**Parent broadcast receiver */
	final Podcast3000_Episode.AudioCacheServiceReceiver receiver;
	
	/**
	 * Constructor
	 * 
	 */
	ReceiverStateRunnable(Podcast3000_Episode.AudioCacheServiceReceiver receiver)
	{
		this.receiver = receiver;
	}

	@Override
	public void run()
	{
		//see if we have an audio service connection
		if (receiver.episode.audioService != null)
		{
			//see if the service is playing or paused
			if (receiver.episode.audioService.isPlaying())
			{
				// The live player state takes priority over the cache status.
				receiver.episode.setStatusText(CacheState.PLAYING);
			}
			else if (receiver.episode.audioService.isPaused())
			{
				receiver.episode.setStatusText(CacheState.PAUSED);
			}
			else
			{
				//see if we have a cache service
				//we need to update the status from the cache
				if (receiver.episode.audioCacheService != null)
				{
					// When the player is idle or absent, the status comes from the cache for the
					// current file. With neither service available, the text is left as is, but
					// the menu is still updated.
					CacheState state = receiver.episode.audioCacheService.getStatus(receiver.episode.getCurrentFile());
					receiver.episode.setStatusText(state);
				}
			}
		}
		else
		{
			//see if we have a cache service
			if (receiver.episode.audioCacheService != null)
			{
				CacheState state = receiver.episode.audioCacheService.getStatus(receiver.episode.getCurrentFile());
				receiver.episode.setStatusText(state);
			}
		}
		
		//update the menu
		receiver.episode.updateMenuVisibility();
	}
}//final class ReceiverStateRunnable implements Runnable
