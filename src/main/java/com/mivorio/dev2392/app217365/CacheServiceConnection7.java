/*
 * Binds the list activity to the cache service, hands that service to the list adapter and starts
 * the cache load. On disconnect it drops the service and the loader and removes the cache store
 * from the adapter.
 */
package com.mivorio.dev2392.app217365;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection7 implements ServiceConnection {
   final Podcast3005 activity;

   CacheServiceConnection7(Podcast3005 activity) {
      this.activity = activity;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      AudioCacheService service = (AudioCacheService)((ServiceBinder)binder).getService();
      this.activity.audioCacheService = service;
      this.activity.audioCacheBound = true;
      this.activity.audioCacheService.playItem("Podcast3005_cache.dat");
      // The playback service is marked active only when the activity shows the same playlist the
      // service holds.
      if(this.activity.audioService != null && this.activity.playlist != null && this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist())) {
         this.activity.audioService.setActive(true);
      }

      PlaylistAdapter adapter = (PlaylistAdapter)this.activity.getListAdapter();
      if(adapter != null) {
         adapter.setCacheStore(this.activity.audioCacheService);
      }

      this.activity.startCacheLoadTask();
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      // Clearing the reference, not just the flag, lets the null checks elsewhere, such as in the
      // cache refresh task, see that the service is gone.
      this.activity.audioCacheBound = false;
      this.activity.audioCacheService = null;
      this.activity.playlistLoader = null;
      PlaylistAdapter adapter = (PlaylistAdapter)this.activity.getListAdapter();
      if(adapter != null) {
         adapter.setCacheStore((CacheStore)null);
      }

   }
}
