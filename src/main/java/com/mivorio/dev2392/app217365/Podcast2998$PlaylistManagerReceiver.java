/*
 * Applies the playlist manager's broadcasts to the Podcast2998 activity. A loaded or expanded
 * playlist taken from the PLAYLIST extra replaces the activity's playlist and gets repeat OFF and
 * the activity's shuffle mode. It is then offered to the audio service, the list adapter is
 * rebound and the options menu is refreshed; a loaded playlist is also saved. When no saved
 * playlist could be loaded, the activity is asked to expand one. Expansion results and expansion
 * errors hide the refresh spinner.
 */
package com.mivorio.dev2392.app217365;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast2998$PlaylistManagerReceiver extends BroadcastReceiver {
    final Podcast2998 podcast;

    public Podcast2998$PlaylistManagerReceiver(Podcast2998 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev2392.app217365.Podcast2998.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before the activity's playlist is replaced: the service counts as attached
            // when it has no playlist or holds the same list as the old one, and only then is it
            // handed the new list further down.
            boolean wasPlaying = podcast.audioService != null
                    && (podcast.audioService.getPlaylist() == null
                    || podcast.audioService.getPlaylist().isSamePlaylist(podcast.playlist));
            RepeatMode repeatMode = RepeatMode.OFF;
            ShuffleMode shuffleMode = podcast.getPlayOrder();
            Playlist playlist = intent.getParcelableExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.PLAYLIST");
            if (playlist != null) {
                podcast.playlist = playlist;
                podcast.playlist.setRepeatMode(repeatMode);
                podcast.playlist.setShuffleMode(shuffleMode);

                // Update the current audio service (if any)
                podcast.updateAudioService(podcast.playlist);

                podcast.bindListAdapter(podcast.getListView());

                // Saved straight after loading; the expanded branch skips this step because
                // expandPlaylist already asks the manager to save after expanding.
                podcast.savePlaylist();

                // A service that was attached beforehand gets the new list set and synced again
                // here, after the adapter rebind and the save request.
                if (wasPlaying) {
                    // Update playlist
                    podcast.audioService.setPlaylist(podcast.playlist);
                    podcast.audioService.syncPlaylist();
                }
                podcast.invalidateOptionsMenu();
            }
        } else if ("com.mivorio.dev2392.app217365.Podcast2998.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // Expand the playlist
            podcast.expandPlaylist();
        } else if ("com.mivorio.dev2392.app217365.Podcast2998.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean wasPlaying = podcast.audioService != null
                    && (podcast.audioService.getPlaylist() == null
                    || podcast.audioService.getPlaylist().isSamePlaylist(podcast.playlist));
            RepeatMode repeatMode = RepeatMode.OFF;
            ShuffleMode shuffleMode = podcast.getPlayOrder();
            Playlist playlist = intent.getParcelableExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.PLAYLIST");
            if (playlist != null) {
                podcast.playlist = playlist;
                podcast.playlist.setRepeatMode(repeatMode);
                podcast.playlist.setShuffleMode(shuffleMode);

                // Update the current audio service (if any)
                podcast.updateAudioService(podcast.playlist);

                podcast.bindListAdapter(podcast.getListView());

                if (wasPlaying) {
                    // Update playlist
                    podcast.audioService.setPlaylist(podcast.playlist);
                    podcast.audioService.syncPlaylist();
                }
                podcast.invalidateOptionsMenu();
            }
            // Runs whether or not the broadcast carried a playlist, so the spinner started by
            // expandPlaylist is cleared either way.
            podcast.hideRefreshProgress();
        } else if ("com.mivorio.dev2392.app217365.Podcast2998.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // Nothing to do
        } else if ("com.mivorio.dev2392.app217365.Podcast2998.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusStr = intent.getStringExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.STATUS");
            if (statusStr != null) {
                // valueOf throws IllegalArgumentException for a status string that names no
                // PlaylistStatus constant; only ERROR_EXPANDING leads to an action.
                PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
                switch (status) {
                    case ERROR_EXPANDING:
                        podcast.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
