/*
 * Binds the Podcast3002 list screen to the audio cache service. On connect it stores the service
 * and calls playItem with this screen's cache file name. It marks the audio service active when
 * that service already holds this playlist, gives the cache to the list adapter and refreshes the
 * list. Disconnect clears the flag, the service, the pending load task and the adapter's store.
 */
package com.mivorio.dev2392.app217365;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Podcast3002CacheConnection implements ServiceConnection {

    final Podcast3002 podcast;

    Podcast3002CacheConnection (Podcast3002 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder binder = (ServiceBinder) service;
        podcast.mAudioCacheService = (AudioCacheService) binder.getService();
        // mAudioCacheConnected is the flag this connection maintains; onServiceDisconnected clears it
        // again.
        podcast.mAudioCacheConnected = true;
        podcast.mAudioCacheService.playItem("Podcast3002_cache.dat");
        if (podcast.mAudioService != null && podcast.mPlaylist != null) {
            Playlist currentPlaylist = podcast.mAudioService.getPlaylist();
            // setActive(true) is called only when the service's playlist is this screen's, so
            // playback owned by another list is not marked active here.
            if (podcast.mPlaylist.isSamePlaylist(currentPlaylist)) {
                podcast.mAudioService.setActive(true);
            }
        }
        PlaylistAdapter playlistAdapter = (PlaylistAdapter) podcast.getListAdapter();
        if (playlistAdapter != null) {
            // The adapter receives the store before refreshList runs, so the refresh can use it.
            playlistAdapter.setCacheStore(podcast.mAudioCacheService);
        }
        podcast.refreshList();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        podcast.mAudioCacheConnected = false;
        podcast.mAudioCacheService = null;
        // The pending store is released before the adapter loses its store.
        podcast.mPendingLoadTask = null;
        PlaylistAdapter playlistAdapter = (PlaylistAdapter) podcast.getListAdapter();
        if (playlistAdapter != null) {
            playlistAdapter.setCacheStore((CacheStore) null);
        }
    }
}
