/*
 * Refreshes the episode screen's status display and download menu, reaching the episode through
 * the cache receiver. Live player state wins: playing or paused is shown directly. Only when the
 * player is idle or unbound does the cache service's stored state for the current file decide what
 * is shown.
 */
package com.mivorio.dev2392.app217365;

final class EpisodeStateRefresher implements Runnable {
	EpisodeStateRefresher(Podcast3002_Episode$AudioCacheServiceReceiver cacheReceiver) {
		receiver = cacheReceiver;
	}

	@Override
	public final void run() {
		if (receiver.episode.audioService != null) {
			if (receiver.episode.audioService.isPlaying())
				receiver.episode.showStatus(CacheState.PLAYING);
			else if (receiver.episode.audioService.isPaused())
				receiver.episode.showStatus(CacheState.PAUSED);
			else if (receiver.episode.cacheService != null) {
				CacheState cacheState = receiver.episode.cacheService.getStatus(receiver.episode.getCurrentFile());
				receiver.episode.showStatus(cacheState);
			}
		} else {
			if (receiver.episode.cacheService != null) {
				CacheState cacheState = receiver.episode.cacheService.getStatus(receiver.episode.getCurrentFile());
				receiver.episode.showStatus(cacheState);
			}
		}
		// The download menu updates even when neither service is bound.
		receiver.episode.updateDownloadMenu();
	}

	final Podcast3002_Episode$AudioCacheServiceReceiver receiver;
}
