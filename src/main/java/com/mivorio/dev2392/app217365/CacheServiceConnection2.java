/*
 * Attaches a Podcast2996_Episode screen to the audio cache service through the binder it receives,
 * then refreshes the status, cache progress and menu for the episode's track. On disconnect it
 * clears the connected flag and the service reference.
 */
package com.mivorio.dev2392.app217365;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection2 implements ServiceConnection {
    final Podcast2996_Episode episode;

    CacheServiceConnection2(Podcast2996_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        this.episode.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.episode.cacheConnected = true;
        if (this.episode.audioCacheService != null) {
            // The cache service is handed the screen's own file name, "Podcast2996_cache.dat",
            // before any per-item query.
            this.episode.audioCacheService.playItem("Podcast2996_cache.dat");
            if (this.episode.playlist != null) {
                AudioItem item = this.episode.playlist.getItem(this.episode.trackIndex);
                if (item != null) {
                    this.episode.updateStatusFor(item.getUri());
                    if (this.episode.audioService != null) {
                        // Cache progress is skipped only when the playback service holds the same
                        // playlist at this trackIndex; with no playback service it is always
                        // applied.
                        if (!this.episode.playlist.isSamePlaylist(this.episode.audioService.getPlaylist()) || this.episode.audioService.getCurrentIndex() != this.episode.trackIndex) {
                            this.episode.updateCacheProgress(item.getUri());
                        }
                    } else {
                        this.episode.updateCacheProgress(item.getUri());
                    }
                }
                this.episode.updateMenuItems();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // Both fields are cleared together, so checks on either one agree after a disconnect.
        this.episode.cacheConnected = false;
        this.episode.audioCacheService = null;
    }
}
