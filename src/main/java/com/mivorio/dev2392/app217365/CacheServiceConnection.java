/*
 * Handles binding of the audio cache service for a Podcast2994_Episode. On connect it stores the
 * service and passes it the episode's cache file name, then refreshes the status, progress and
 * download menu for the shown track. On disconnect it clears the reference and the bound flag.
 */
package com.mivorio.dev2392.app217365;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection
{
    private final Podcast2994_Episode episode;

    CacheServiceConnection(Podcast2994_Episode episode)
    {
        this.episode = episode;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service)
    {
        episode.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        // The bound flag is set before the null check, so it can be true while cacheService is
        // null.
        episode.cacheServiceBound = true;

        if (episode.cacheService != null)
        {
            episode.cacheService.playItem("Podcast2994_cache.dat");

            if (episode.playlist != null)
            {
                AudioItem item = episode.playlist.getItem(episode.trackIndex);
                if (item != null)
                {
                    episode.updateStatusFor(item.getUri());

                    if (episode.audioService != null)
                    {
                        boolean current = episode.playlist.isSamePlaylist(episode.audioService.getPlaylist());
                        // Cached progress is applied only when the audio service is not on this
                        // playlist at this track; otherwise the seek bar is left to the live
                        // position.
                        if (!current || episode.audioService.getCurrentIndex() != episode.trackIndex)
                        {
                            episode.updateProgressFor(item.getUri());
                        }
                    }
                    else
                    {
                        episode.updateProgressFor(item.getUri());
                    }
                }
                // The download menu is refreshed whenever a playlist is set, even if no item
                // exists at trackIndex.
                episode.updateDownloadMenu();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        episode.cacheServiceBound = false;
        episode.cacheService = null;
    }
}
