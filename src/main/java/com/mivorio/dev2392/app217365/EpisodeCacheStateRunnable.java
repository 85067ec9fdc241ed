/*
 * Recomputes the episode's displayed cache state. Live player state comes first, playing before
 * paused; otherwise the cache service's status for the current URI is used. Menu items are
 * refreshed in every case.
 */
package com.mivorio.dev2392.app217365;

final class EpisodeCacheStateRunnable implements Runnable
{
   final Podcast2995_Episode$AudioCacheServiceReceiver receiver;

   EpisodeCacheStateRunnable(Podcast2995_Episode$AudioCacheServiceReceiver receiver) {
      this.receiver = receiver;
   }

   @Override
   public final void run() {
      if(this.receiver.episode.audioService != null) {
         if(this.receiver.episode.audioService.isPlaying()) {
            this.receiver.episode.setStatus(CacheState.PLAYING);
         } else if(this.receiver.episode.audioService.isPaused()) {
            this.receiver.episode.setStatus(CacheState.PAUSED);
         } else if(this.receiver.episode.cacheService != null) {
            this.receiver.episode.setStatus(this.receiver.episode.cacheService.getStatus(this.receiver.episode.getCurrentUri()));
         }
      } else if(this.receiver.episode.cacheService != null) {
         // With no audio service bound, only the cache service can supply a status; if neither
         // service is bound, the status is left unchanged.
         this.receiver.episode.setStatus(this.receiver.episode.cacheService.getStatus(this.receiver.episode.getCurrentUri()));
      }

      this.receiver.episode.updateMenuItems();
   }
}
