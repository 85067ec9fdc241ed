/*
 * Binds the episode screen to the playback service and settles which playlist both use. If the
 * screen has a playlist, it either adopts the service's matching one or replaces the service's
 * playlist, unless that playlist is preparing, playing or paused. If the screen has none, it may
 * take the service's playlist and show its current track.
 */
package com.mivorio.dev2392.app217365;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeServiceConnection5 implements ServiceConnection {

   final Podcast3005_Episode activity;


   EpisodeServiceConnection5(Podcast3005_Episode activity) {
      this.activity = activity;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      AudioService service = (AudioService)((ServiceBinder)binder).getService();
      this.activity.audioService = service;
      if(this.activity.audioService != null) {
         this.activity.audioBound = true;
         this.activity.updateSeekBar();
         if(this.activity.playlist != null) {
            Playlist servicePlaylist = this.activity.audioService.getPlaylist();
            if(servicePlaylist != null && servicePlaylist.size() != 0) {
               if(this.activity.playlist.matches(servicePlaylist)) {
                  this.activity.playlist = servicePlaylist;
               } else {
                  // A different playlist that is preparing, playing or paused is left in place so
                  // the current playback is not replaced. In any other state, the screen's
                  // playlist is pushed to the service and synced.
                  PlayerState state = servicePlaylist.getPlayerState();
                  PlayerState other = PlayerState.Preparing;
                  if(state != other) {
                     state = servicePlaylist.getPlayerState();
                     other = PlayerState.Playing;
                     if(state != other) {
                        state = servicePlaylist.getPlayerState();
                        other = PlayerState.Paused;
                        if(state != other) {
                           this.activity.audioService.setPlaylist(this.activity.playlist);
                           this.activity.audioService.syncPlaylist();
                        }
                     }
                  }
               }
            } else {
               this.activity.audioService.setPlaylist(this.activity.playlist);
               this.activity.audioService.syncPlaylist();
            }

            this.activity.invalidateOptionsMenu();
            // The progress ticker starts only when the shown track is the playlist's current
            // index, the service is paused and the service's current item is that same item. This
            // way a paused episode shows its position when the screen reconnects.
            if(this.activity.audioService != null && this.activity.playlist.getCurrentIndex() == this.activity.trackIndex && this.activity.audioService.state == PlayerState.Paused) {
               AudioItem item = this.activity.playlist.getCurrentItem();
               if(item != null && item.isSameItem(this.activity.audioService.getCurrentItem())) {
                  this.activity.startProgressTicker();
               }
            }
         } else {
            Playlist servicePlaylist = this.activity.audioService.getPlaylist();
            if(servicePlaylist != null && servicePlaylist.size() > 0) {
               // The service's playlist is taken over, and its current track shown, only for
               // player type 2 and only when the playlist's owner class name equals or is
               // contained in this activity's class name.
               if(this.activity.audioService.getPlayerType() == 2) {
                  String className = this.activity.getClass().getName();
                  if(className.equals(servicePlaylist.getOwnerClassName()) || className.contains(servicePlaylist.getOwnerClassName())) {
                     this.activity.playlist = servicePlaylist;
                     this.activity.showTrack(this.activity.playlist.getCurrentIndex());
                  }
               }
            }
         }

      }
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      this.activity.audioBound = false;
      this.activity.audioService = null;
   }
}
