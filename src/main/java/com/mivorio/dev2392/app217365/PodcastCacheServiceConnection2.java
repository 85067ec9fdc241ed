/*
 * Attaches a Podcast2997 screen to the audio cache service. On connect it wires the service into
 * the list adapter and starts a playlist cache sync. On disconnect it unwires the service.
 */
package com.mivorio.dev2392.app217365;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PodcastCacheServiceConnection2 implements ServiceConnection {
    final Podcast2997 podcast;

    PodcastCacheServiceConnection2(Podcast2997 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        this.podcast.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.podcast.cacheServiceConnected = true;
        // Unlike the other connection handlers, this one calls the service without a null check.
        this.podcast.audioCacheService.playItem("Podcast2997_cache.dat");
        // The playback service is marked active only when it already holds this screen's playlist.
        if (this.podcast.audioService != null && this.podcast.playlist != null && this.podcast.playlist.isSamePlaylist(this.podcast.audioService.getPlaylist())) {
            this.podcast.audioService.setActive(true);
        }
        PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.podcast.getListAdapter();
        if (playlistAdapter != null) {
            playlistAdapter.setCacheStore(this.podcast.audioCacheService);
        }
        // The sync task is started after the adapter has its cache store, and its handle is kept
        // in expandTask.
        this.podcast.expandTask = new PlaylistCacheSyncTask(this.podcast); this.podcast.expandTask.execute();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        this.podcast.cacheServiceConnected = false;
        this.podcast.audioCacheService = null;
        PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.podcast.getListAdapter();
        if (playlistAdapter != null) {
            // The adapter's cache store is set to null, so the adapter stops reading from a
            // service that is gone.
            playlistAdapter.setCacheStore((CacheStore) null);
        }
    }
}
