/*
 * Binds the Podcast3002 episode screen to the audio service and reconciles the two playlists. On
 * connect it stores the service, marks it bound and updates the seek bar. A screen with a playlist
 * takes the service's matching instance, or pushes its own when the service is empty or idle, then
 * starts blinking for a paused track here. A screen without one takes the service's playlist when
 * the owner class name fits and shows that track. Disconnect clears the flag and the reference.
 */
package com.mivorio.dev2392.app217365;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Podcast3002EpisodeConnection implements ServiceConnection {

    final Podcast3002_Episode episode;

    Podcast3002EpisodeConnection (Podcast3002_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder binder = (ServiceBinder) service;
        episode.audioService = (AudioService) binder.getService();
        if (episode.audioService != null) {
            // The bound flag is set only for a non-null service, so updateSeekBar and later steps
            // can use it.
            episode.audioServiceBound = true;
            episode.updateSeekBar();
            if (episode.playlist != null) {
                Playlist currentPlaylist = episode.audioService.getPlaylist();
                // An empty or null service playlist is always replaced. A different one is
                // replaced only when it is not Preparing, Playing or Paused, so active playback
                // from another screen keeps running.
                if (currentPlaylist != null && currentPlaylist.size() != 0) {
                    if (episode.playlist.matches(currentPlaylist)) {
                        // Using the service's instance makes the later getCurrentIndex check read
                        // the service's own index.
                        episode.playlist = currentPlaylist;
                    } else if (currentPlaylist.getPlayerState() != PlayerState.Preparing &&
                        currentPlaylist.getPlayerState() != PlayerState.Playing &&
                        currentPlaylist.getPlayerState() != PlayerState.Paused) {
                            episode.audioService.setPlaylist(episode.playlist);
                            episode.audioService.syncPlaylist();
                    }
                } else {
                    episode.audioService.setPlaylist(episode.playlist);
                    episode.audioService.syncPlaylist();
                }
                // The options menu is rebuilt once the playlist is settled against the service.
                episode.invalidateOptionsMenu();
                // Blinking starts only when the paused index equals currentTrack and the item
                // there is the service's current item; e.g. index 4 with currentTrack 4 but a
                // different item does not blink.
                if (episode.audioService != null &&
                    episode.playlist.getCurrentIndex() == episode.currentTrack &&
                    episode.audioService.state == PlayerState.Paused) {
                        AudioItem currentItem = episode.playlist.getCurrentItem();
                        if (currentItem != null && currentItem.isSameItem(episode.audioService.getCurrentItem())) {
                            episode.startBlinking();
                        }
                }
            } else {
                // Adopt the service's playlist when it was started from this screen
                Playlist currentPlaylist = episode.audioService.getPlaylist();
                if (currentPlaylist != null && currentPlaylist.size() > 0 &&
                    episode.audioService.getPlayerType() == 2) {
                    String className = episode.getClass().getName();
                    // contains also matches class names that merely include the owner name, e.g.
                    // owner "a.Ep" matches "a.Ep" and "a.Ep2".
                    if (className.equals(currentPlaylist.getOwnerClassName()) ||
                        className.contains(currentPlaylist.getOwnerClassName())) {
                            episode.playlist = currentPlaylist;
                            // showTrack moves the screen to the index the service is on, so the
                            // display follows the running playlist.
                            episode.showTrack(episode.playlist.getCurrentIndex());
                    }
                }
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag and reference are cleared; an adopted playlist stays in place.
        episode.audioServiceBound = false;
        episode.audioService = null;
    }
}
