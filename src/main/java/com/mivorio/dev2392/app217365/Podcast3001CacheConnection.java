/*
 * Binds the episode screen to the audio cache service. On connect it stores the service, marks it
 * bound and calls playItem with this screen's cache file name. For the track at trackIndex it then
 * refreshes the status, and the stored position unless the player has that track loaded. Finally
 * it refreshes the download menus. Disconnect clears the flag and the reference.
 */
package com.mivorio.dev2392.app217365;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Podcast3001CacheConnection implements ServiceConnection {

    final Podcast3001_Episode episode;

    Podcast3001CacheConnection (Podcast3001_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder binder = (ServiceBinder) service;
        episode.audioCache = (AudioCacheService) binder.getService();
        // cacheBound is set before the null check, so it is true even when getService returned
        // null.
        episode.cacheBound = true;
        if (episode.audioCache != null) {
            episode.audioCache.playItem("Podcast3001_cache.dat");
            Playlist currentPlaylist = episode.playlist;
            if (currentPlaylist != null) {
                AudioItem item = currentPlaylist.getItem(episode.trackIndex);
                if (item != null) {
                    String itemId = item.getUri();
                    episode.updateStatus(itemId);
                    boolean isPlaying = false;
                    if (episode.audioService != null) {
                        // The track counts as loaded only when the service holds the same playlist
                        // and its index equals trackIndex; e.g. same playlist at index 3 with
                        // trackIndex 3 skips updateProgress.
                        boolean isCurrent = episode.playlist.isSamePlaylist(episode.audioService.getPlaylist());
                        if (isCurrent && episode.audioService.getCurrentIndex() == episode.trackIndex) {
                            isPlaying = true;
                        }
                    }
                    // The player reports the position itself when this track is loaded there
                    if (!isPlaying) {
                        episode.updateProgress(itemId);
                    }
                }
                // Runs whenever a playlist exists, even when the item at trackIndex is null.
                episode.updateDownloadMenus();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        episode.cacheBound = false;
        episode.audioCache = null;
    }
}
