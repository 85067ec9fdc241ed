/*
 * On binding the audio cache service, loads the episode's cache file and refreshes the status of
 * the episode's track. It then restores the saved progress unless the audio service is already on
 * that same track. Menu items are updated afterward, and disconnecting clears the reference and
 * the flag.
 */
package com.mivorio.dev2392.app217365;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheServiceConnection implements ServiceConnection
{
   final Podcast2995_Episode episode;

   EpisodeCacheServiceConnection(Podcast2995_Episode episode) {
      this.episode = episode;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      this.episode.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
      // The connected flag is set even when getService returned null; the remaining steps are then
      // skipped.
      this.episode.cacheConnected = true;
      if(this.episode.cacheService != null) {
         this.episode.cacheService.loadCache("Podcast2995_cache.dat");
         if(this.episode.playlist != null) {
            AudioItem item = this.episode.playlist.getItem(this.episode.trackIndex);
            if(item != null) {
               this.episode.refreshStatus(item.getUri());
               if(this.episode.audioService != null) {
                  boolean isCurrent;
                  if(this.episode.playlist.isSamePlaylist(this.episode.audioService.getPlaylist()) && this.episode.audioService.getCurrentIndex() == this.episode.trackIndex) {
                     isCurrent = true;
                  } else {
                     isCurrent = false;
                  }

                  // Restoring is skipped for the live track, so the cached position does not
                  // overwrite the service's real position.
                  if(!isCurrent) {
                     this.episode.restoreProgress(item.getUri());
                  }
               } else {
                  this.episode.restoreProgress(item.getUri());
               }
            }

            this.episode.updateMenuItems();
         }
      }

   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      this.episode.cacheConnected = false;
      this.episode.cacheService = null;
   }
}
