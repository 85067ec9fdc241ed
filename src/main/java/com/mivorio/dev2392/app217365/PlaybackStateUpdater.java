/*
 * Refreshes the episode's status and download menu from the live services.
 */
package com.mivorio.dev2392.app217365;

final class PlaybackStateUpdater implements Runnable {
  PlaybackStateUpdater(final Podcast2999_Episode$AudioCacheServiceReceiver pReceiver) {
    receiver = pReceiver;
  }

  public void run() {
    // show the state of the current episode
    if (receiver.episode.audioService != null) {
      // Priority order: the audio service's playing or paused state wins. Otherwise the cache
      // service's status for the current URL is used. With neither service, the status is left
      // alone.
      if (receiver.episode.audioService.isPlaying()) {
        receiver.episode.updateStatus(CacheState.PLAYING);
      } else if (receiver.episode.audioService.isPaused()) {
        receiver.episode.updateStatus(CacheState.PAUSED);
      } else if (receiver.episode.cacheService != null) {
        receiver.episode.updateStatus(receiver.episode.cacheService.getStatus(receiver.episode.getCurrentUrl()));
      }
    } else {
      if (receiver.episode.cacheService != null) {
        final CacheState cacheState = receiver.episode.cacheService.getStatus(receiver.episode.getCurrentUrl());
        receiver.episode.updateStatus(cacheState);
      }
    }

    // Runs whatever status path was taken.
    receiver.episode.updateDownloadMenu();
  }

  final Podcast2999_Episode$AudioCacheServiceReceiver receiver;
}
