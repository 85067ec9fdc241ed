package com.mivorio.dev2392.app217365;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection6 implements ServiceConnection
{
    CacheServiceConnection6(Podcast3003 paramPodcast3003)
    {
        podcast = paramPodcast3003;
    }

    @Override
    public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
    {
        podcast.audioCacheService = ((AudioCacheService)((ServiceBinder)paramIBinder).getService());
        podcast.cacheServiceConnected = true;
        podcast.audioCacheService.playItem("Podcast3003_cache.dat");
        PlaylistAdapter localPlaylistAdapter;
        // Cache use is switched on only when the service holds this screen's playlist; otherwise
        // its setting is left alone.
        if ((podcast.audioService != null) && (podcast.playlist != null) && (podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist())))
            podcast.audioService.setActive(true);
        // The adapter is handed the cache service here and null on disconnect.
        localPlaylistAdapter = (PlaylistAdapter)podcast.getListAdapter();
        if (localPlaylistAdapter != null)
            localPlaylistAdapter.setCacheStore(podcast.audioCacheService);
        podcast.startCacheLoadTask();
    }

    @Override
    public final void onServiceDisconnected(ComponentName paramComponentName)
    {
        podcast.cacheServiceConnected = false;
        podcast.cacheStore = null;
        podcast.audioCacheService = null;
        PlaylistAdapter localPlaylistAdapter = (PlaylistAdapter)podcast.getListAdapter();
        // The cast selects the CacheStore overload of setCache.
        if (localPlaylistAdapter != null)
            localPlaylistAdapter.setCacheStore((CacheStore)null);
    }

    final Podcast3003 podcast;
}
