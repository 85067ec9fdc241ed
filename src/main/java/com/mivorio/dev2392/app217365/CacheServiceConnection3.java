/*
 * Binds Podcast2999 to its AudioCacheService. On connect it stores the service, marks it bound,
 * starts the cache item, hands the service to the list adapter and starts cache syncing. On
 * disconnect it clears those references.
 */
package com.mivorio.dev2392.app217365;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

  final class CacheServiceConnection3 implements ServiceConnection {
final Podcast2999 podcast;

CacheServiceConnection3(final Podcast2999 podcast) {
this.podcast = podcast;
}

@Override
public final void onServiceConnected(final ComponentName name, final IBinder binder) {
podcast.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
podcast.cacheServiceBound = true;
podcast.cacheService.playItem("Podcast2999_cache.dat");
// The audio service is set active only when it already holds the same playlist this screen has.
if (podcast.audioService != null && podcast.playlist != null) {
if (podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist())) {
podcast.audioService.setActive(true);
}
}
PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();
if (adapter != null) {
adapter.setCacheStore(podcast.cacheService);
}
podcast.startCacheSync();
}

@Override
public final void onServiceDisconnected(final ComponentName name) {
podcast.cacheServiceBound = false;
// Both cacheStore and cacheService are cleared and the adapter loses its store, so nothing keeps
// using a disconnected service.
podcast.cacheStore = null;
podcast.cacheService = null;
PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();
if (adapter != null) {
adapter.setCacheStore(null);
}
}

	}
