/*
 * Attaches a Podcast2997 screen to the playback service. It reconciles the screen's playlist with
 * the service's, starts a cache sync, and refreshes the menu. Disconnecting clears only the bound
 * flag.
 */
package com.mivorio.dev2392.app217365;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PodcastServiceConnection implements ServiceConnection {
    final Podcast2997 podcast;

    PodcastServiceConnection(Podcast2997 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        this.podcast.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.podcast.playerBound = true;
        if (this.podcast.playlist != null && this.podcast.audioService != null) {
            Playlist servicePlaylist = this.podcast.audioService.getPlaylist();
            // An empty or missing service playlist is replaced by the screen's list, and the
            // service is activated.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.podcast.audioService.setPlaylist(this.podcast.playlist);
                this.podcast.audioService.syncPlaylist();
                AudioService audioService = this.podcast.audioService;
                audioService.setActive(true);
            } else if (this.podcast.playlist.matches(servicePlaylist)) {
                this.podcast.playlist = servicePlaylist;
                this.podcast.audioService.syncPlaylist();
                AudioService audioService = this.podcast.audioService;
                audioService.setActive(true);
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.podcast.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(servicePlaylist);
                }
            }
            // The sync runs whenever both a playlist and a service exist, including when the
            // service's list was left different.
            this.podcast.expandTask = new PlaylistCacheSyncTask(this.podcast); this.podcast.expandTask.execute();
        }
        this.podcast.invalidateOptionsMenu();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // Only the flag is cleared; the audioService reference stays set after disconnect.
        this.podcast.playerBound = false;
    }
}
