package com.mivorio.dev2392.app217365;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheConnection implements ServiceConnection
{
    CacheConnection(Podcast3003_Episode paramPodcast3003_Episode)
    {
        episode = paramPodcast3003_Episode;
    }

    @Override
    public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
    {
        episode.cacheService = ((AudioCacheService)((ServiceBinder)paramIBinder).getService());
        // cacheBound is set even when getService() returns null.
        episode.cacheBound = true;
        if (episode.cacheService != null)
        {
            // Called before any status or position lookup on the cache service.
            episode.cacheService.playItem("Podcast3003_cache.dat");
            if (episode.playlist != null)
            {
                AudioItem localAudioItem = episode.playlist.getItem(episode.currentTrack);
                if (localAudioItem != null)
                {
                    episode.updateStatusFor(localAudioItem.getUri());
                    // The saved position is restored only when the audio service is not on this
                    // track; otherwise the live position stands.
                    if (episode.audioService == null)
                    {
                        episode.restorePosition(localAudioItem.getUri());
                    }
                    else
                    {
                        boolean bool = episode.playlist.isSamePlaylist(episode.audioService.getPlaylist());
                        if (bool)
                            bool = episode.audioService.getCurrentIndex() == episode.currentTrack;
                        if (!bool)
                            episode.restorePosition(localAudioItem.getUri());
                    }
                }
                // Runs whenever a playlist exists, even when currentTrack has no item.
                episode.updateMenuItems();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName paramComponentName)
    {
        episode.cacheBound = false;
        episode.cacheService = null;
    }

    final Podcast3003_Episode episode;
}
