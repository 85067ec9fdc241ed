/*
 * Connects Podcast2996 to the audio cache service. It loads the cache file, marks the audio
 * service active if that service plays this screen's playlist, gives the cache to the list adapter
 * and starts cache-state refresh. Disconnecting clears the reference, the flag and the expand
 * task, and detaches the cache from the adapter.
 */
package com.mivorio.dev2392.app217365;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PodcastCacheServiceConnection implements ServiceConnection
{
   final Podcast2996 podcast;

   PodcastCacheServiceConnection(Podcast2996 podcast) {
      this.podcast = podcast;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      this.podcast.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
      this.podcast.audioCacheBound = true;
      this.podcast.cacheService.loadCache("Podcast2996_cache.dat");
      Podcast2996.access$4000();
      if(this.podcast.audioService != null && this.podcast.playlist != null && this.podcast.playlist.isSamePlaylist(this.podcast.audioService.getPlaylist())) {
         this.podcast.audioService.setActive(true);
      }

      PlaylistAdapter adapter = (PlaylistAdapter)this.podcast.getListAdapter();
      if(adapter != null) {
         adapter.setCacheStore(this.podcast.cacheService);
      }

      Podcast2996.startCacheStateRefresh(this.podcast);
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      this.podcast.audioCacheBound = false;
      this.podcast.cacheService = null;
      Podcast2996.clearExpandTask(this.podcast);
      Podcast2996.access$4000();
      PlaylistAdapter adapter = (PlaylistAdapter)this.podcast.getListAdapter();
      if(adapter != null) {
         // Passing null detaches the cache, so rows stop reading from the disconnected service.
         adapter.setCacheStore((CacheStore)null);
      }

   }
}
