/*
 * Binds the activity to the audio service once it connects, stores the service and marks it
 * connected. It then reconciles playlists. If the service has no playlist, it receives the
 * activity's. If the service holds the same playlist, the activity adopts the service's copy.
 * After either path the cache load task starts, and the options menu is redrawn.
 */
package com.mivorio.dev2392.app217365;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection5 implements ServiceConnection {
  AudioServiceConnection5(final Podcast3000 branch) {
    podcast = branch;
  }

  public void onServiceConnected(final ComponentName name, final IBinder service) {
    podcast.audioService = (AudioService) ((ServiceBinder) service).getService();
    podcast.serviceConnected = true;

    // Do we need to sync up the service playlist with the activity?
    if (podcast.playlist != null && podcast.audioService != null) {
      final Playlist servicePlaylist = podcast.audioService.getPlaylist();
      // An absent or empty service playlist means nothing is queued, so the activity's playlist is
      // handed over and the service is made active.
      if (servicePlaylist == null || servicePlaylist.size() == 0) {
        podcast.audioService.setPlaylist(podcast.playlist);
        podcast.audioService.syncPlaylist();
        podcast.audioService.setActive(true);
      } else {
        // A different non-empty service playlist is left alone. Only a matching one is adopted, so
        // the activity, service and adapter all share one instance.
        if (podcast.playlist.isSamePlaylist(servicePlaylist)) {
          podcast.playlist = servicePlaylist;
          podcast.audioService.syncPlaylist();
          podcast.audioService.setActive(true);
          final PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
          if (adapter != null) {
            adapter.setPlaylist(servicePlaylist);
          }
        }
      }
      // Runs whenever the activity has a playlist, whichever branch above was taken.
      podcast.startCacheLoadTask();
    }

    // redraw the options menu
    podcast.invalidateOptionsMenu();
  }

  public void onServiceDisconnected(final ComponentName name) {
    podcast.serviceConnected = false;
  }

  final Podcast3000 podcast;
}
