package com.mivorio.dev2392.app217365;

/**
 * Sets the episode's cache state: player state first, then the stored status for the item key.
 */
final class EpisodeStateRunnable implements Runnable {
   final Podcast3005_Episode$AudioCacheServiceReceiver receiver;

   EpisodeStateRunnable(Podcast3005_Episode$AudioCacheServiceReceiver receiver) {
      this.receiver = receiver;
   }

   @Override
   public final void run() {
      if(this.receiver.activity.audioService != null) {
         // Playing or paused wins over whatever the cache service has stored.
         if(this.receiver.activity.audioService.isPlaying()) {
            Podcast3005_Episode.setCacheState(this.receiver.activity, CacheState.PLAYING);
         } else if(this.receiver.activity.audioService.isPaused()) {
            Podcast3005_Episode.setCacheState(this.receiver.activity, CacheState.PAUSED);
         } else if(this.receiver.activity.audioCacheService != null) {
            Podcast3005_Episode episode = this.receiver.activity;
            AudioCacheService cacheService = this.receiver.activity.audioCacheService;
            String key = this.receiver.activity.getItemKey();
            CacheState state = cacheService.getStatus(key);
            Podcast3005_Episode.setCacheState(episode, state);
         }
      } else if(this.receiver.activity.audioCacheService != null) {
         Podcast3005_Episode episode = this.receiver.activity;
         AudioCacheService cacheService = this.receiver.activity.audioCacheService;
         String key = this.receiver.activity.getItemKey();
         CacheState state = cacheService.getStatus(key);
         Podcast3005_Episode.setCacheState(episode, state);
      }

      // Runs even when neither service is bound.
      this.receiver.activity.updateCacheControls();
   }
}
