/*
 * Binds the list activity to the playback service. On connect it stores the service and reconciles
 * the activity's playlist with the one the service holds. It then starts the cache load and
 * refreshes the options menu.
 */
package com.mivorio.dev2392.app217365;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection6 implements ServiceConnection {
   final Podcast3005 activity;

   AudioServiceConnection6(Podcast3005 activity) {
      this.activity = activity;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      AudioService service = (AudioService)((ServiceBinder)binder).getService();
      this.activity.audioService = service;
      this.activity.audioBound = true;
      // If the service already holds a non-empty playlist that matches, the activity adopts the
      // service's object so both share one instance. If the service holds none or an empty one,
      // the activity's playlist is pushed to it. A non-empty service playlist that does not match
      // is left untouched.
      if(this.activity.playlist != null && this.activity.audioService != null) {
         Playlist servicePlaylist = this.activity.audioService.getPlaylist();
         if(servicePlaylist != null && servicePlaylist.size() != 0) {
            if(this.activity.playlist.matches(servicePlaylist)) {
               this.activity.playlist = servicePlaylist;
               this.activity.audioService.syncPlaylist();
               this.activity.audioService.setActive(true);
               PlaylistAdapter adapter = (PlaylistAdapter)this.activity.getListAdapter();
               if(adapter != null) {
                  adapter.setPlaylist(servicePlaylist);
               }
            }
         } else {
            this.activity.audioService.setPlaylist(this.activity.playlist);
            this.activity.audioService.syncPlaylist();
            this.activity.audioService.setActive(true);
         }

         this.activity.startCacheLoadTask();
      }

      this.activity.invalidateOptionsMenu();
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      this.activity.audioBound = false;
   }
}
