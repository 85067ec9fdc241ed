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
        // Connection state, UI sync and the playlist hand-over below all depend on this binding.
        this.episode.audioService = (AudioService) ((ServiceBinder) service).getService();
        if (this.episode.audioService != null) {
            this.episode.playerConnected = true;
            this.episode.syncPlaybackUi();
            if (this.episode.playlist != null) {
                Playlist servicePlaylist = this.episode.audioService.getPlaylist();
                // An empty service simply takes this screen's playlist.
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    this.episode.audioService.setPlaylist(this.episode.playlist);
                    this.episode.audioService.refreshPlaylist();
                } else if (this.episode.playlist.matches(servicePlaylist)) {
                    // For a matching playlist, this screen adopts the service's instance so both
                    // share one playback state.
                    this.episode.playlist = servicePlaylist;
                } else if (!(servicePlaylist.getState() == PlayerState.Preparing || servicePlaylist.getState() == PlayerState.Playing || servicePlaylist.getState() == PlayerState.Paused)) {
                    // A different playlist replaces the service's only when that one is not
                    // preparing, playing or paused, so active playback is never cut off.
                    this.episode.audioService.setPlaylist(this.episode.playlist);
                    this.episode.audioService.refreshPlaylist();
                }
                this.episode.invalidateOptionsMenu();
                // The pause indicator needs the same index and the same item, and the service must
                // be paused.
                if (this.episode.audioService != null && this.episode.playlist.getCurrentIndex() == this.episode.trackIndex && this.episode.audioService.playerState == PlayerState.Paused) {
                    AudioItem currentItem = this.episode.playlist.getCurrentItem();
                    if (currentItem != null && currentItem.isSameItem(this.episode.audioService.getCurrentItem())) {
                        this.episode.showPauseIndicator();
                    }
                }
            } else {
                Playlist servicePlaylist = this.episode.audioService.getPlaylist();
                // With no playlist of its own, this screen adopts the service's playlist only in
                // service state 2 and only when this class owns it.
                if (servicePlaylist != null && servicePlaylist.size() > 0 && this.episode.audioService.getServiceState() == 2) {
                    String name = this.episode.getClass().getName();
                    if (name.equals(servicePlaylist.getOwnerClassName()) || name.contains(servicePlaylist.getOwnerName())) {
                        this.episode.playlist = servicePlaylist;
                        Podcast2996_Episode.access$2800(this.episode, this.episode.playlist.getCurrentIndex());
                    }
                }
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        this.episode.playerConnected = false;
        this.episode.audioService = null;
    }
}
