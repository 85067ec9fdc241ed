/*
 * Runnable that sets the receiver activity's status from live playback when the audio service is
 * playing or paused. Otherwise it uses the cache service's record for the current file, and it
 * always refreshes the download menu.
 */
package com.mivorio.dev2392.app217365;

final class CacheStateUpdater implements Runnable
{
    private final Podcast2994_Episode$AudioCacheServiceReceiver receiver;

    CacheStateUpdater(Podcast2994_Episode$AudioCacheServiceReceiver receiver)
    {
        super();
        this.receiver = receiver;
    }

    public final void run()
    {
        if (receiver.activity.audioService != null)
        {
            if (receiver.activity.audioService.isPlaying())
            {
                receiver.activity.updateStatus(CacheState.PLAYING);
            }
            else if (receiver.activity.audioService.isPaused())
            {
                receiver.activity.updateStatus(CacheState.PAUSED);
            }
            else
            {
                // With no cache service the status is left unchanged, but the download menu below
                // is still refreshed.
                if (receiver.activity.cacheService != null)
                {
                    receiver.activity.updateStatus(receiver.activity.cacheService.getStatus(receiver.activity.getCurrentFile()));
                }
            }
        }
        else
        {
            if (receiver.activity.cacheService != null)
            {
                receiver.activity.updateStatus(receiver.activity.cacheService.getStatus(receiver.activity.getCurrentFile()));
            }
        }

        receiver.activity.updateDownloadMenu();
    }
}
