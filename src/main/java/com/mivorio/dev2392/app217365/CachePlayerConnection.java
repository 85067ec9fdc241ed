/*
 * Binds Podcast2998 to the audio cache service. On connect it stores the service, marks it bound,
 * starts the cache item, reactivates a player already on this playlist, hands the service to the
 * list adapter and starts a cache sync. On disconnect it clears the service, the bound flag and
 * episodeSource, and detaches the adapter.
 */
package com.mivorio.dev2392.app217365;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CachePlayerConnection
    implements ServiceConnection
{

    final Podcast2998 podcast;

    CachePlayerConnection(Podcast2998 podcast2998)
    {
        podcast = podcast2998;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // The binder is cast to ServiceBinder, so any binder of another type makes this throw
        // ClassCastException.
        podcast.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        podcast.cacheServiceBound = true;
        podcast.audioCacheService.playItem("Podcast2998_cache.dat");
        // The player is reactivated only when it is bound and already holds this screen's
        // playlist; a player on another playlist is left alone.
        if(podcast.audioService != null && podcast.playlist != null && podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist()))
        {
            AudioService audioservice = podcast.audioService;
            audioservice.setActive(true);
        }
        PlaylistAdapter playlistadapter = (PlaylistAdapter)podcast.getListAdapter();
        if(playlistadapter != null)
            playlistadapter.setCacheStore(podcast.audioCacheService);
        podcast.startCacheSync();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        podcast.cacheServiceBound = false;
        podcast.audioCacheService = null;
        podcast.episodeSource = null;
        PlaylistAdapter playlistadapter = (PlaylistAdapter)podcast.getListAdapter();
        if(playlistadapter != null)
            playlistadapter.setCacheStore((CacheStore)null);
    }
}
