/*
 * Handles the playlist manager's broadcasts for a Podcast3003 activity, which creates and
 * registers this receiver in onStart and unregisters it in onStop. A loaded or expanded playlist
 * replaces the activity's playlist, is handed to the audio service, and refreshes the list and
 * options menu. A failed load starts an expansion, and an expansion error hides the refresh
 * spinner. Other registered actions, such as PLAYLIST_SAVED, fall through with no effect.
 */
package com.mivorio.dev2392.app217365;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3003$PlaylistManagerReceiver extends BroadcastReceiver {
    final Podcast3003 podcast;
    public Podcast3003$PlaylistManagerReceiver(Podcast3003 podcast) {
        super();
        this.podcast = podcast;
    }

    @Override public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev2392.app217365.Podcast3003.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before the activity's playlist is replaced, so it compares the service's
            // playlist with the old one; a bound service that holds no playlist also counts as
            // playing.
            boolean playing = podcast.audioService != null && (podcast.audioService.getPlaylist() == null || podcast.audioService.getPlaylist().isSamePlaylist(podcast.playlist));
            //
            // get repeat and shuffle modes, then set them in the new playlist
            //
            RepeatMode repeatMode = RepeatMode.OFF;
            ShuffleMode shuffleMode = podcast.getShuffleMode();
            // A missing extra leaves the old playlist and the list untouched.
            Playlist actualPlaylist = intent.getParcelableExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.PLAYLIST");
            if (actualPlaylist != null) {
                podcast.playlist = actualPlaylist;
                podcast.playlist.setRepeatMode(repeatMode);
                podcast.playlist.setShuffleMode(shuffleMode);
                // The new playlist is stored in podcast.playlist first, so syncServicePlaylist
                // compares against it as the activity's own.
                podcast.syncServicePlaylist(podcast.playlist);
                podcast.updateListAdapter(podcast.getListView());
                // Only this branch saves, because the expand request already asks the manager to
                // save after expanding.
                podcast.savePlaylist();
                if (playing) {
                    //
                    // Hand the new playlist to the service
                    //
                    podcast.audioService.setPlaylist(podcast.playlist);
                    podcast.audioService.syncPlaylist();
                }
                podcast.invalidateOptionsMenu();
            }
        }
        else if ("com.mivorio.dev2392.app217365.Podcast3003.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // A load that gave no playlist falls back to an expansion, whose result comes back as
            // PLAYLIST_EXPANDED or ERROR.
            podcast.expandPlaylist();
        }
        else if ("com.mivorio.dev2392.app217365.Podcast3003.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean playing = podcast.audioService != null && (podcast.audioService.getPlaylist() == null || podcast.audioService.getPlaylist().isSamePlaylist(podcast.playlist));
            //
            // get repeat and shuffle modes, then set them in the new playlist
            //
            RepeatMode repeatMode = RepeatMode.OFF;
            ShuffleMode shuffleMode = podcast.getShuffleMode();
            Playlist actualPlaylist = intent.getParcelableExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.PLAYLIST");
            if (actualPlaylist != null) {
                podcast.playlist = actualPlaylist;
                podcast.playlist.setRepeatMode(repeatMode);
                podcast.playlist.setShuffleMode(shuffleMode);
                podcast.syncServicePlaylist(podcast.playlist);
                podcast.updateListAdapter(podcast.getListView());
                if (playing) {
                    //
                    // Hand the new playlist to the service
                    //
                    podcast.audioService.setPlaylist(podcast.playlist);
                    podcast.audioService.syncPlaylist();
                }
                podcast.invalidateOptionsMenu();
            }
            // Called whether or not the extra is present, so the spinner stops on this broadcast
            // either way.
            podcast.hideProgress();
        }
        else if ("com.mivorio.dev2392.app217365.Podcast3003.PlaylistManager.broadcast.ERROR".equals(action)) {
            String extraStatus = intent.getStringExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.STATUS");
            if (extraStatus != null) {
                // valueOf throws IllegalArgumentException for a name that is not a PlaylistStatus
                // constant.
                PlaylistStatus status = PlaylistStatus.valueOf(extraStatus);
                // Only ERROR_EXPANDING is acted on; any other status leaves the progress indicator
                // as it is.
                switch (status) {
                    case ERROR_EXPANDING:
                        podcast.hideProgress();
                        break;
                }
            }
        }
    }
}
