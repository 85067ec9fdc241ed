/*
 * Connects the episode screen to the audio cache service. Once bound, it passes a fixed name to
 * playItem, refreshes the status shown for the current track, may restore that track's saved
 * position and updates the menu items. Disconnect clears the service reference and the bound flag.
 */
package com.mivorio.dev2392.app217365;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheConnection implements ServiceConnection
{
    CacheConnection(Podcast3003_Episode activity)
    {
        episode = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        episode.cacheService = ((AudioCacheService)((ServiceBinder)binder).getService());
        // cacheBound is set before the null check, so it is true even when getService returned
        // null.
        episode.cacheBound = true;
        if (episode.cacheService != null)
        {
            episode.cacheService.playItem("Podcast3003_cache.dat");
            if (episode.playlist != null)
            {
                AudioItem item = episode.playlist.getItem(episode.currentTrack);
                if (item != null)
                {
                    episode.updateStatusFor(item.getUri());
                    if (episode.audioService == null)
                    {
                        episode.restorePosition(item.getUri());
                    }
                    else
                    {
                        // The saved position is restored unless the playback service holds this
                        // same playlist and sits on this track. In that case the live player
                        // position is left in charge.
                        boolean bool = episode.playlist.isSamePlaylist(episode.audioService.getPlaylist());
                        if (bool)
                            bool = episode.audioService.getCurrentIndex() == episode.currentTrack;
                        if (!bool)
                            episode.restorePosition(item.getUri());
                    }
                }
                episode.updateMenuItems();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        episode.cacheBound = false;
        episode.cacheService = null;
    }

    final Podcast3003_Episode episode;
}
