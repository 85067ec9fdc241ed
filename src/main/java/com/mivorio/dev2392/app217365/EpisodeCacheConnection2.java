/*
 * Binds Podcast2998_Episode to its AudioCacheService. Once connected, it refreshes the cache
 * status and saved progress of the episode's current track, then the menu. On disconnect it clears
 * the service reference and the bound flag.
 */
package com.mivorio.dev2392.app217365;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

  final class EpisodeCacheConnection2 implements ServiceConnection {
final Podcast2998_Episode episode;

EpisodeCacheConnection2(final Podcast2998_Episode episode) {
  this.episode = episode;
}

@Override
public final void onServiceConnected(final ComponentName name, final IBinder binder) {
  episode.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
  episode.cacheBound = true;
  if (episode.cacheService != null) {
    episode.cacheService.playItem("Podcast2998_cache.dat");
    if (episode.playlist != null) {
      AudioItem playItem = episode.playlist.getItem(episode.currentTrack);
      if (playItem != null) {
        episode.refreshStatus(playItem.getUri());
        // Playback counts as active only when the audio service holds this playlist and sits on
        // this track. In that case the cached progress is not applied over the live position.
        boolean playbackActive = false;
        if (episode.audioService != null && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist()) && episode.audioService.getCurrentIndex() == episode.currentTrack) {
          playbackActive = true;
        }
        if (!playbackActive) {
          episode.updateCachedProgress(playItem.getUri());
        }
      }
      // The menu refresh runs only when a playlist is present.
      episode.updateMenuVisibility();
    }
  }
}

@Override
public final void onServiceDisconnected(final ComponentName name) {
  episode.cacheBound = false;
  episode.cacheService = null;
}

	}
