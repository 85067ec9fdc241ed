/*
 * Connects the playlist screen to the cache service. It loads the screen's cache file, hands the
 * service to the list adapter as its cache store and starts the cache load. On disconnect, the
 * service, the pending task and the adapter's store are all dropped.
 */
package com.mivorio.dev2392.app217365;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class LibraryCacheConnection implements ServiceConnection {
  LibraryCacheConnection(final Podcast3000 branch) {
    podcast = branch;
  }

  public void onServiceConnected(final ComponentName name, final IBinder service) {
    podcast.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
    // This connection sets cacheServiceConnected, and disconnecting clears the same flag.
    podcast.cacheServiceConnected = true;

    // The returned reference is used without a null check.
    podcast.cacheService.playItem("Podcast3000_cache.dat");

    // The audio service is made active only if it already plays this screen's playlist.
    if (podcast.audioService != null && podcast.playlist != null
        && podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist())) {
      podcast.audioService.setActive(true);
    }

    final PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
    if (adapter != null) {
      adapter.setCacheStore(podcast.cacheService);
    }

    // This runs only after the adapter has the store.
    podcast.startCacheLoadTask();
  }

  public void onServiceDisconnected(final ComponentName name) {
    podcast.cacheServiceConnected = false;
    podcast.cacheService = null;
    // The pending store is dropped before the adapter loses its store.
    podcast.pendingPlaylistTask = null;
    final PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
    if (adapter != null) {
      adapter.setCacheStore((CacheStore) null);
    }
  }

  final Podcast3000 podcast;
}
