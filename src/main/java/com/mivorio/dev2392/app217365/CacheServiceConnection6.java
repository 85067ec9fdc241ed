/*
 * Connects the podcast list screen to the audio cache service. On connect it stores the service,
 * marks it connected, passes a fixed name to playItem, reactivates the player when it shares this
 * playlist, gives the adapter the cache store and starts the cache load task. On disconnect every
 * cache reference on the activity and on the adapter is cleared.
 */
package com.mivorio.dev2392.app217365;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection6 implements ServiceConnection
{
    CacheServiceConnection6(Podcast3003 activity)
    {
        podcast = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        podcast.audioCacheService = ((AudioCacheService)((ServiceBinder)binder).getService());
        podcast.cacheServiceConnected = true;
        podcast.audioCacheService.playItem("Podcast3003_cache.dat");
        PlaylistAdapter adapter;
        // The player is marked active only when the service's playlist is the one this screen
        // shows.
        if ((podcast.audioService != null) && (podcast.playlist != null) && (podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist())))
            podcast.audioService.setActive(true);
        adapter = (PlaylistAdapter)podcast.getListAdapter();
        if (adapter != null)
            adapter.setCacheStore(podcast.audioCacheService);
        // Runs last, once the service field and the adapter's store are both set.
        podcast.startCacheLoadTask();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        podcast.cacheServiceConnected = false;
        podcast.cacheStore = null;
        podcast.audioCacheService = null;
        PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();
        if (adapter != null)
            adapter.setCacheStore((CacheStore)null);
    }

    final Podcast3003 podcast;
}
