/*
 * Connects Podcast2996 to the audio service and reconciles playlists. An empty service playlist
 * receives the screen's playlist. A matching playlist replaces the screen's own and is handed to
 * the list adapter. In both cases the service's active flag is set from a Podcast2996 helper.
 * Afterwards cache-state refresh starts whenever a playlist exists, and the options menu is
 * rebuilt.
 */
package com.mivorio.dev2392.app217365;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PodcastAudioServiceConnection implements ServiceConnection
{
   final Podcast2996 podcast;

   PodcastAudioServiceConnection(Podcast2996 podcast) {
      this.podcast = podcast;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      this.podcast.audioService = (AudioService)((ServiceBinder)binder).getService();
      this.podcast.audioConnected = true;
      Podcast2996.access$3000();
      if(this.podcast.playlist != null && this.podcast.audioService != null) {
         Playlist current = this.podcast.audioService.getPlaylist();
         // A service playlist that is neither empty nor matching is left untouched, so this screen
         // does not replace another session.
         if(current == null || current.size() == 0) {
            this.podcast.audioService.setPlaylist(this.podcast.playlist);
            this.podcast.audioService.syncPlaylist();
            AudioService service = this.podcast.audioService;
            boolean active = Podcast2996.access$4000();
            service.setActive(active);
         } else if(this.podcast.playlist.matches(current)) {
            this.podcast.playlist = current;
            this.podcast.audioService.syncPlaylist();
            AudioService service = this.podcast.audioService;
            boolean active = Podcast2996.access$4000();
            service.setActive(active);
            Podcast2996.access$4000();
            // The adapter gets the service's instance, so list rows follow the same playlist the
            // player uses.
            PlaylistAdapter adapter = (PlaylistAdapter)this.podcast.getListAdapter();
            if(adapter != null) {
               adapter.setPlaylist(current);
            }
         }

         Podcast2996.access$4000();
         Podcast2996.startCacheStateRefresh(this.podcast);
      }

      this.podcast.invalidateOptionsMenu();
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      // Only the connected flag is cleared here; the service field keeps its last value.
      this.podcast.audioConnected = false;
   }
}
