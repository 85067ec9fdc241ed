/*
 * Sets the episode's status from the player when it is playing or paused, and otherwise from the
 * cache service's stored state for the current URL. It then refreshes the download menus. The
 * episode is reached through the receiver the runnable was built with.
 */
package com.mivorio.dev2392.app217365;

final class Podcast3001StateUpdateRunnable implements Runnable {

    final Podcast3001_Episode$AudioCacheServiceReceiver receiver;

    Podcast3001StateUpdateRunnable (Podcast3001_Episode$AudioCacheServiceReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        if (receiver.episode.audioService != null) {
            if (receiver.episode.audioService.isPlaying()) {
                receiver.episode.setStatus(CacheState.PLAYING);
            } else if (receiver.episode.audioService.isPaused()) {
                receiver.episode.setStatus(CacheState.PAUSED);
            } else if (receiver.episode.audioCache != null) {
                String currentFile = receiver.episode.getCurrentUrl();
                receiver.episode.setStatus(receiver.episode.audioCache.getStatus(currentFile));
            }
        } else if (receiver.episode.audioCache != null) {
            String currentFile = receiver.episode.getCurrentUrl();
            receiver.episode.setStatus(receiver.episode.audioCache.getStatus(currentFile));
        }
        // Menus refresh even when neither service is bound and the status was left unchanged.
        receiver.episode.updateDownloadMenus();
    }
}
