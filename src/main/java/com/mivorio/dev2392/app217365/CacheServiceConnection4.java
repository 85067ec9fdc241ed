/*
 * Handles the cache service connecting for an episode screen. It stores the service, sets the
 * bound flag and loads the episode's cache file. It then refreshes the status, progress and
 * download menu for the episode's current track. Disconnecting clears both the flag and the
 * reference.
 */
package com.mivorio.dev2392.app217365;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection4 implements ServiceConnection {
  CacheServiceConnection4(final Podcast2999_Episode pEpisode) {
    episode = pEpisode;
  }

  public void onServiceConnected(final ComponentName arg0, final IBinder service) {
    // get the binder
    episode.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
    episode.cacheServiceBound = true;

    if (episode.cacheService != null) {
      episode.cacheService.playItem("Podcast2999_cache.dat");
      if (episode.playlist != null) {
        final AudioItem item = episode.playlist.getItem(episode.trackIndex);

        if (item != null) {
          final String url = item.getUri();
          // Status always comes from the cache. Progress is taken from the cache only when the
          // audio service is not already on this exact track.
          episode.updateStatusFor(item.getUri());
          boolean sameTrack = false;
          if (episode.audioService != null) {
            boolean playing = false;
            if (episode.playlist != null) {
              playing = episode.playlist.isSamePlaylist(episode.audioService.getPlaylist());
            }

            // Both checks must hold: the service plays the same playlist and sits at this
            // episode's index.
            if (playing && episode.audioService.getCurrentIndex() == episode.trackIndex) {
              sameTrack = true;
            }
          }
          if (!sameTrack) {
            episode.updateProgressFor(url);
          }
        }

        // Runs only when a playlist exists, even if that index had no item.
        episode.updateDownloadMenu();
      }
    }
  }

  public void onServiceDisconnected(final ComponentName arg0) {
    episode.cacheServiceBound = false;
    episode.cacheService = null;
  }

  final Podcast2999_Episode episode;
}
