/*
 * Applies the playlist manager's results to Podcast2995. A loaded or expanded playlist from the
 * PLAYLIST extra replaces the screen's playlist, with repeat set to OFF and the screen's shuffle
 * mode. It goes to the service and the list, and is also handed to a bound audio service that held
 * no playlist or the same one; only a loaded playlist is saved back. PLAYLIST_NOT_LOADED starts an
 * expansion. An expansion broadcast, or an ERROR with status ERROR_EXPANDING, hides the refresh
 * progress.
 */
package com.mivorio.dev2392.app217365;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast2995$PlaylistManagerReceiver extends BroadcastReceiver {
    final Podcast2995 podcast;

    public Podcast2995$PlaylistManagerReceiver(final Podcast2995 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.mivorio.dev2392.app217365.Podcast2995.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // samePlaylist compares against the screen's old playlist before it is replaced below,
            // and stays false while no service is bound.
            boolean samePlaylist = false;
            if (this.podcast.audioService != null) {
                if ((this.podcast.audioService.getPlaylist() == null)
                        || this.podcast.audioService.getPlaylist().isSamePlaylist(this.podcast.playlist)) {
                    samePlaylist = true;
                }
            }

            // Repeat is reset to OFF for every incoming playlist, while shuffle keeps the screen's
            // current mode.
            RepeatMode repeatMode = RepeatMode.OFF;
            ShuffleMode shuffle = this.podcast.getShuffleMode();

            Playlist loadedPlaylist = intent.getParcelableExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.PLAYLIST");
            // A missing extra leaves the screen, the service and the menu untouched.
            if (loadedPlaylist != null) {
                this.podcast.playlist = loadedPlaylist;
                this.podcast.playlist.setRepeatMode(repeatMode);
                this.podcast.playlist.setShuffleMode(shuffle);

                // if the audio service is already playing this playlist, keep its track and position
                this.podcast.updateServicePlaylist(this.podcast.playlist);

                this.podcast.updateListAdapter(this.podcast.getListView());
                // This branch saves the playlist; the PLAYLIST_EXPANDED branch below does not call
                // savePlaylist.
                this.podcast.savePlaylist();

                // samePlaylist can only be true when audioService was non-null, so the service
                // gets the new playlist and is resynced.
                if (samePlaylist) {
                    this.podcast.audioService.setPlaylist(this.podcast.playlist);
                    this.podcast.audioService.syncPlaylist();
                }

                this.podcast.invalidateOptionsMenu();
            }
        } else if ("com.mivorio.dev2392.app217365.Podcast2995.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // when the playlist is not available locally, the playlist expander is used
            this.podcast.expandPlaylist();
        } else if ("com.mivorio.dev2392.app217365.Podcast2995.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same check as in the loaded branch, again made before the screen's playlist is
            // replaced.
            boolean samePlaylist = false;
            if (this.podcast.audioService != null) {
                if ((this.podcast.audioService.getPlaylist() == null)
                        || this.podcast.audioService.getPlaylist().isSamePlaylist(this.podcast.playlist)) {
                    samePlaylist = true;
                }
            }

            RepeatMode repeatMode = RepeatMode.OFF;
            ShuffleMode shuffle = this.podcast.getShuffleMode();

            Playlist loadedPlaylist = intent.getParcelableExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.PLAYLIST");
            if (loadedPlaylist != null) {
                this.podcast.playlist = loadedPlaylist;
                this.podcast.playlist.setRepeatMode(repeatMode);
                this.podcast.playlist.setShuffleMode(shuffle);

                // if the audio service is already playing this playlist, keep its track and position
                this.podcast.updateServicePlaylist(this.podcast.playlist);

                this.podcast.updateListAdapter(this.podcast.getListView());

                if (samePlaylist) {
                    this.podcast.audioService.setPlaylist(this.podcast.playlist);
                    this.podcast.audioService.syncPlaylist();
                }

                this.podcast.invalidateOptionsMenu();
            }

            // This runs even when the broadcast carried no playlist, so every PLAYLIST_EXPANDED
            // broadcast ends the refresh progress.
            this.podcast.hideRefreshProgress();
        } else if ("com.mivorio.dev2392.app217365.Podcast2995.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.mivorio.dev2392.app217365.Podcast2995.PlaylistManager.broadcast.ERROR".equals(action)) {
            String status = intent.getStringExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.STATUS");
            if (status != null) {
                // valueOf expects the enum name that the manager sends, and throws
                // IllegalArgumentException for any other string; only ERROR_EXPANDING leads to an
                // action.
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                switch (playlistStatus) {
                    case ERROR_EXPANDING:
                        this.podcast.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
