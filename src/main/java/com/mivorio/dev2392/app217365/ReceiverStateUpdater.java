/*
 * For the Podcast3003 episode that owns the given receiver, shows the player's state when it is
 * playing or paused. Otherwise it shows the cache service's status for the current item URL. Menu
 * items are updated in every case.
 */
package com.mivorio.dev2392.app217365;

final class ReceiverStateUpdater implements Runnable
{
	final Podcast3003_Episode$AudioCacheServiceReceiver receiver;

	ReceiverStateUpdater(Podcast3003_Episode$AudioCacheServiceReceiver receiver)
	{
		this.receiver = receiver;
	}

	@Override
	public final void run()
	{
		if (this.receiver.episode.audioService != null)
		{
			if (this.receiver.episode.audioService.isPlaying())
			{
                this.receiver.episode.showStatus(CacheState.PLAYING);
			}
			else if (this.receiver.episode.audioService.isPaused())
			{
                this.receiver.episode.showStatus(CacheState.PAUSED);
			}
			else if (this.receiver.episode.cacheService != null)
			{
                this.receiver.episode.showStatus(this.receiver.episode.cacheService.getStatus(this.receiver.episode.getCurrentItemUrl()));
			}
		}
		else
		{

			// If neither service is bound, no status is shown, but updateMenuItems still runs.
			if (this.receiver.episode.cacheService != null)
			{
                this.receiver.episode.showStatus(this.receiver.episode.cacheService.getStatus(this.receiver.episode.getCurrentItemUrl()));
			}
		}
	
		this.receiver.episode.updateMenuItems();
	}
}
