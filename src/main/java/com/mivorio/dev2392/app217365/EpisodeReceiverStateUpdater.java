/*
 * Sets the status text of the episode that owns the given cache receiver, then refreshes its
 * download items. Player state comes first: playing or paused is shown directly, and only
 * otherwise is the cache service's status for the current file used.
 */
package com.mivorio.dev2392.app217365;

final class EpisodeReceiverStateUpdater implements Runnable
{
	final Podcast3004_Episode$AudioCacheServiceReceiver receiver;

	EpisodeReceiverStateUpdater(Podcast3004_Episode$AudioCacheServiceReceiver receiver)
	{
		this.receiver = receiver;
	}

	@Override
	public final void run()
	{
		if (this.receiver.episode.audioService != null)
		{
			if (this.receiver.episode.audioService.isPlaying() == true)
			{
                this.receiver.episode.updateStatusText(CacheState.PLAYING);
			}
			else if (this.receiver.episode.audioService.isPaused() == true)
			{
                this.receiver.episode.updateStatusText(CacheState.PAUSED);
			}
			else if (this.receiver.episode.audioCacheService != null)
			{
                this.receiver.episode.updateStatusText(this.receiver.episode.audioCacheService.getStatus(this.receiver.episode.getCurrentFile()));
			}
		}
		else
		{

			// With no audio service, the cache status is used. If neither service is bound, no
			// status is set, but the download items are still refreshed.
			if (this.receiver.episode.audioCacheService != null)
			{
                this.receiver.episode.updateStatusText(this.receiver.episode.audioCacheService.getStatus(this.receiver.episode.getCurrentFile()));
			}
		}
	
		this.receiver.episode.updateDownloadItems();
	}
}
