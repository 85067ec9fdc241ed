/*
 * Wires the audio cache service into a Podcast2995 list screen. On connect it stores the service
 * and passes it the screen's cache file name, hands the service to the playlist adapter and starts
 * a PodcastCacheRefreshTask. On disconnect it clears both service references and the adapter's
 * store.
 */
package com.mivorio.dev2392.app217365;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionPodcast2995 implements ServiceConnection
{
    private final Podcast2995 podcast;

    CacheServiceConnectionPodcast2995(Podcast2995 podcast)
    {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service)
    {
        podcast.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        podcast.audioBound = true;
        podcast.audioCacheService.playItem("Podcast2995_cache.dat");

        // The audio service is marked active only when it is already bound and holds this screen's
        // playlist.
        if (podcast.audioService != null && podcast.playlist != null && podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist()))
        {
            podcast.audioService.setActive(true);
        }

        PlaylistAdapter pa = ((PlaylistAdapter) podcast.getListAdapter());
        if (pa != null)
        {
            pa.setCacheStore(podcast.audioCacheService);
        }

        // The refresh task starts after the adapter has the cache store, and the field keeps only
        // the newest task.
        podcast.playlistCacheLoader = new PodcastCacheRefreshTask(podcast);
        podcast.playlistCacheLoader.execute();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        podcast.audioBound = false;
        // cacheStore is cleared together with audioCacheService, and the adapter is given an
        // explicit null so it stops reading from the lost service.
        podcast.cacheStore = null;
        podcast.audioCacheService = null;


        PlaylistAdapter pa = ((PlaylistAdapter) podcast.getListAdapter());
        if (pa != null)
        {
            pa.setCacheStore((CacheStore) null);
        }
    }
}
