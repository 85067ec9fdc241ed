/*
 * Binds the episode screen to the cache service. Once bound, it refreshes the shown episode's
 * status, its saved progress and the download controls.
 */
package com.mivorio.dev2392.app217365;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheServiceConnection3 implements ServiceConnection {

   final Podcast3005_Episode activity;


   EpisodeCacheServiceConnection3(Podcast3005_Episode activity) {
      this.activity = activity;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      AudioCacheService service = (AudioCacheService)((ServiceBinder)binder).getService();
      this.activity.audioCacheService = service;
      this.activity.audioCacheBound = true;
      if(this.activity.audioCacheService != null) {
         // playItem is called with this file name before any status or progress is read.
         this.activity.audioCacheService.playItem("Podcast3005_cache.dat");
         if(this.activity.playlist != null) {
            // trackIndex picks the shown episode. A null item skips the status and progress
            // refresh, but the download controls still update.
            AudioItem item = this.activity.playlist.getItem(this.activity.trackIndex);
            if(item != null) {
               this.activity.refreshStatus(item.getUri());
               if(this.activity.audioService != null) {
                  boolean isCurrentEpisode;
                  // The episode counts as current only when the service holds the same playlist
                  // and is positioned on this index.
                  if(this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist()) && this.activity.audioService.getCurrentIndex() == this.activity.trackIndex) {
                     isCurrentEpisode = true;
                  } else {
                     isCurrentEpisode = false;
                  }

                  // For the current episode the saved progress is not loaded, so the seek bar
                  // keeps the position the playback service reports. With no playback service, the
                  // saved progress is always loaded.
                  if(!isCurrentEpisode) {
                     this.activity.refreshProgress(item.getUri());
                  }
               } else {
                  this.activity.refreshProgress(item.getUri());
               }
            }

            this.activity.updateDownloadControls();
         }
      }

   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      this.activity.audioCacheBound = false;
      this.activity.audioCacheService = null;
   }
}
