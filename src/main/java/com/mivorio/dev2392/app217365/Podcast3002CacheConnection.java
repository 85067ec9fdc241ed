package com.mivorio.dev2392.app217365;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Attaches the cache service to the list adapter so rows can show cache state, and detaches it on
 * disconnect.
 */
final class Podcast3002CacheConnection implements ServiceConnection {

    final Podcast3002 podcast;

    Podcast3002CacheConnection (Podcast3002 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder binder = (ServiceBinder) service;
        podcast.audioCacheService = (AudioCacheService) binder.getService();
        // audioServiceBound is the flag this connection maintains; onServiceDisconnected clears it
        // again.
        podcast.audioServiceBound = true;
        podcast.audioCacheService.playItem("Podcast3002_cache.dat");
        int currentTrack = podcast.getCurrentIndex();
        if (podcast.audioService != null && podcast.playlist != null) {
            Playlist currentPlaylist = podcast.audioService.getPlaylist();
            // Auto-advance is turned on only when the service holds this screen's playlist.
            if (podcast.playlist.isCurrent(currentPlaylist)) {
                podcast.audioService.setAutoAdvance(true);
            }
        }
        PlaylistAdapter playlistAdapter = (PlaylistAdapter) podcast.getListAdapter();
        if (playlistAdapter != null) {
            playlistAdapter.setCacheStore(podcast.audioCacheService);
        }
        podcast.refreshList();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        podcast.audioServiceBound = false;
        // The cache is released before the adapter loses its store.
        podcast.releaseCache();
        int currentTrack = podcast.getCurrentIndex();
        PlaylistAdapter playlistAdapter = (PlaylistAdapter) podcast.getListAdapter();
        if (playlistAdapter != null) {
            // Null detaches the store; the cast selects the setter overload.
            playlistAdapter.setCacheStore((CacheStore) null);
        }
    }
}
