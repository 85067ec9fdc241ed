/*
 * Sets the episode screen's status from playback first and the cache second. Playing or paused
 * from the playback service wins; otherwise the cache service's stored state for the current file
 * is shown. The download controls are refreshed on every run.
 */
package com.mivorio.dev2392.app217365;

final class EpisodeStateRunnable implements Runnable {
   final Podcast3005_Episode$AudioCacheServiceReceiver receiver;

   EpisodeStateRunnable(Podcast3005_Episode$AudioCacheServiceReceiver receiver) {
      this.receiver = receiver;
   }

   @Override
   public final void run() {
      if(this.receiver.episode.audioService != null) {
         if(this.receiver.episode.audioService.isPlaying()) {
            this.receiver.episode.setStatus(CacheState.PLAYING);
         } else if(this.receiver.episode.audioService.isPaused()) {
            this.receiver.episode.setStatus(CacheState.PAUSED);
         } else if(this.receiver.episode.audioCacheService != null) {
            Podcast3005_Episode episode = this.receiver.episode;
            AudioCacheService cacheService = this.receiver.episode.audioCacheService;
            String key = this.receiver.episode.getCurrentFile();
            CacheState state = cacheService.getStatus(key);
            episode.setStatus(state);
         }
      } else if(this.receiver.episode.audioCacheService != null) {
         Podcast3005_Episode episode = this.receiver.episode;
         AudioCacheService cacheService = this.receiver.episode.audioCacheService;
         String key = this.receiver.episode.getCurrentFile();
         CacheState state = cacheService.getStatus(key);
         episode.setStatus(state);
      }

      this.receiver.episode.updateDownloadControls();
   }
}
