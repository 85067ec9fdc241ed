/*
 * Picks the cache status for the episode. It shows PLAYING or PAUSED when the audio service is in
 * that state, and otherwise the cache service's status for the current item URL. Menu visibility
 * is then refreshed.
 */
package com.mivorio.dev2392.app217365;

  final class EpisodeStateTask implements Runnable {
final Podcast2998_Episode$AudioCacheServiceReceiver receiver;

EpisodeStateTask(final Podcast2998_Episode$AudioCacheServiceReceiver receiver) {
  this.receiver = receiver;
}

@Override
public final void run() {
if (receiver.episode.audioService != null) {
  if (receiver.episode.audioService.isPlaying()) {
    receiver.episode.showCacheStatus(CacheState.PLAYING);
  }
  else if (receiver.episode.audioService.isPaused()) {
    receiver.episode.showCacheStatus(CacheState.PAUSED);
  }
  else {
    // With no cache service the status is left unchanged, though the menu is still refreshed.
    if (receiver.episode.cacheService != null) {
      receiver.episode.showCacheStatus(receiver.episode.cacheService.getStatus(receiver.episode.getCurrentItemUrl()));
    }
  }
}
else {
  if (receiver.episode.cacheService != null) {
    receiver.episode.showCacheStatus(receiver.episode.cacheService.getStatus(receiver.episode.getCurrentItemUrl()));
  }
}
receiver.episode.updateMenuVisibility();
}

	}
