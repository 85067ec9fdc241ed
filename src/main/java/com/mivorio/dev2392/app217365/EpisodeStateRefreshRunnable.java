/*
 * Reaches the episode through the receiver and picks one status. It uses PLAYING or PAUSED from
 * the player when the player is in either state, and otherwise the cache's stored status for
 * getCurrentUrl(). With neither service bound, no status is set, but updateMenuItems still runs on
 * every call.
 */
package com.mivorio.dev2392.app217365;

/**
 * Passes a status to updateStatus for the episode, preferring live player state over the cache's
 * stored status.
 */
final class EpisodeStateRefreshRunnable
    implements Runnable
{

    final Podcast2997_Episode$AudioCacheServiceReceiver receiver;

    EpisodeStateRefreshRunnable(Podcast2997_Episode$AudioCacheServiceReceiver podcast2997_episode$audiocacheservicereceiver)
    {
        receiver = podcast2997_episode$audiocacheservicereceiver;
    }

    @Override
    public final void run()
    {
        if(receiver.episode.audioService != null)
        {
            if(receiver.episode.audioService.isPlaying())
                receiver.episode.updateStatus(CacheState.PLAYING);
            else
            if(receiver.episode.audioService.isPaused())
                receiver.episode.updateStatus(CacheState.PAUSED);
            else
            if(receiver.episode.cacheService != null)
                receiver.episode.updateStatus(receiver.episode.cacheService.getStatus(receiver.episode.getCurrentUrl()));
        } else
        if(receiver.episode.cacheService != null)
            receiver.episode.updateStatus(receiver.episode.cacheService.getStatus(receiver.episode.getCurrentUrl()));
        receiver.episode.updateMenuItems();
    }
}
