/*
 * Attaches a Podcast2996_Episode screen to the playback service through the binder it receives,
 * and detaches it again when the service goes away. On connect it stores the service, marks the
 * player connected and refreshes the playback UI. It then reconciles the screen's playlist with
 * the playlist the service holds. Finally it refreshes the menu and the pause indicator. If the
 * screen has no playlist of its own, it may instead take over the service's playlist and show that
 * playlist's current track.
 */
package com.mivorio.dev2392.app217365;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection4 implements ServiceConnection {
    final Podcast2996_Episode episode;

    AudioServiceConnection4(Podcast2996_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // The binder must be a ServiceBinder; any other binder makes this cast throw a
        // ClassCastException.
        this.episode.audioService = (AudioService) ((ServiceBinder) service).getService();
        if (this.episode.audioService != null) {
            this.episode.playerConnected = true;
            this.episode.syncPlaybackUi();
            if (this.episode.playlist != null) {
                Playlist servicePlaylist = this.episode.audioService.getPlaylist();
                // Three outcomes. An empty or missing service playlist is replaced by the screen's
                // list. An equivalent one is adopted by the screen, so both share one object. A
                // different one is replaced only when it is idle.
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    this.episode.audioService.setPlaylist(this.episode.playlist);
                    this.episode.audioService.syncPlaylist();
                } else if (this.episode.playlist.matches(servicePlaylist)) {
                    this.episode.playlist = servicePlaylist;
                } else if (!(servicePlaylist.getPlayerState() == PlayerState.Preparing || servicePlaylist.getPlayerState() == PlayerState.Playing || servicePlaylist.getPlayerState() == PlayerState.Paused)) {
                    this.episode.audioService.setPlaylist(this.episode.playlist);
                    this.episode.audioService.syncPlaylist();
                }
                this.episode.invalidateOptionsMenu();
                // The pause indicator appears only when the service is Paused at this screen's
                // trackIndex and the current items are the same item.
                if (this.episode.audioService != null && this.episode.playlist.getCurrentIndex() == this.episode.trackIndex && this.episode.audioService.state == PlayerState.Paused) {
                    AudioItem currentItem = this.episode.playlist.getCurrentItem();
                    if (currentItem != null && currentItem.isSameItem(this.episode.audioService.getCurrentItem())) {
                        this.episode.showPauseIndicator();
                    }
                }
            } else {
                Playlist servicePlaylist = this.episode.audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() > 0 && this.episode.audioService.getPlayerType() == 2) {
                    String name = this.episode.getClass().getName();
                    // Both an exact match and a substring match on the owner class name count, so
                    // the screen adopts any owner string that its class name contains.
                    if (name.equals(servicePlaylist.getOwnerClassName()) || name.contains(servicePlaylist.getOwnerClassName())) {
                        this.episode.playlist = servicePlaylist;
                        this.episode.showTrack(this.episode.playlist.getCurrentIndex());
                    }
                }
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // Clears the flag and the reference together, so code that checks either one sees the same
        // disconnected state.
        this.episode.playerConnected = false;
        this.episode.audioService = null;
    }
}
