/*
 * On connect, stores the cache service on Podcast2997_Episode and starts its cache item. For the
 * track at currentTrackIndex it refreshes the status, may restore saved progress, and then updates
 * the menu. On disconnect it clears the service and the bound flag.
 */
package com.mivorio.dev2392.app217365;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheConnection
    implements ServiceConnection
{

    final Podcast2997_Episode episode;

    EpisodeCacheConnection(Podcast2997_Episode podcast2997_episode)
    {
        episode = podcast2997_episode;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        episode.cacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        episode.cacheServiceBound = true;
        // Beyond marking the service bound, work happens only for a non-null service. Without a
        // playlist, the menu is not updated here.
        if(episode.cacheService != null)
        {
            episode.cacheService.playItem("Podcast2997_cache.dat");
            if(episode.playlist != null)
            {
                AudioItem audioitem = episode.playlist.getItem(episode.currentTrackIndex);
                if(audioitem != null)
                {
                    episode.refreshStatus(audioitem.getUri());
                    if(episode.audioService != null)
                    {
                        boolean isCurrentTrack;
                        // The track counts as current only when the player holds this same
                        // playlist and its index equals currentTrackIndex.
                        if(episode.playlist.isSamePlaylist(episode.audioService.getPlaylist()) && episode.audioService.getCurrentIndex() == episode.currentTrackIndex)
                            isCurrentTrack = true;
                        else
                            isCurrentTrack = false;
                        // Saved progress is restored only when the player is not on this track,
                        // including when no player is bound.
                        if(!isCurrentTrack)
                            episode.restoreProgress(audioitem.getUri());
                    } else
                    {
                        episode.restoreProgress(audioitem.getUri());
                    }
                }
                // This runs even when the indexed item is null.
                episode.updateMenuItems();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        episode.cacheServiceBound = false;
        episode.cacheService = null;
    }
}
