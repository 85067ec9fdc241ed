/*
 * Sets the episode's status from its receiver, taking playback state first and the cache service's
 * stored status otherwise, then refreshes the menu.
 */
package com.mivorio.dev2392.app217365;

final class ReceiverStateUpdateTask implements Runnable {
    final Podcast2996_Episode$AudioCacheServiceReceiver receiver;

    ReceiverStateUpdateTask(Podcast2996_Episode$AudioCacheServiceReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        // Precedence: playing gives PLAYING, paused gives PAUSED, and only after that is the cache
        // status for the current url used. With no service available the status is left unchanged.
        if (this.receiver.episode.audioService != null) {
            if (this.receiver.episode.audioService.isPlaying()) {
                this.receiver.episode.setStatus(CacheState.PLAYING);
            } else if (this.receiver.episode.audioService.isPaused()) {
                this.receiver.episode.setStatus(CacheState.PAUSED);
            } else if (this.receiver.episode.audioCacheService != null) {
                this.receiver.episode.setStatus(this.receiver.episode.audioCacheService.getStatus(this.receiver.episode.getCurrentUrl()));
            }
        } else if (this.receiver.episode.audioCacheService != null) {
            this.receiver.episode.setStatus(this.receiver.episode.audioCacheService.getStatus(this.receiver.episode.getCurrentUrl()));
        }
        this.receiver.episode.updateMenuItems();
    }
}
