/*
 * Binds the Podcast3002 list screen to the audio service. When the service's playlist matches the
 * screen's, it adopts it, syncs it and gives it to the list adapter. When the service has none, it
 * pushes the screen's playlist; either way the list is then refreshed. The options menu is rebuilt
 * in every case. Disconnect clears only the connected flag.
 */
package com.mivorio.dev2392.app217365;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Podcast3002PlaylistConnection implements ServiceConnection {

    final Podcast3002 podcast;

    Podcast3002PlaylistConnection (Podcast3002 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder binder = (ServiceBinder) service;
        podcast.mAudioService = (AudioService) binder.getService();
        // Set even when getService returned null; the menu update still runs.
        podcast.mServiceConnected = true;
        if (podcast.mPlaylist != null && podcast.mAudioService != null) {
            Playlist currentPlaylist = podcast.mAudioService.getPlaylist();
            // A non-empty service playlist that does not match is left as it is and the screen
            // keeps its own.
            if (currentPlaylist != null && currentPlaylist.size() != 0) {
                if (podcast.mPlaylist.matches(currentPlaylist)) {
                    podcast.mPlaylist = currentPlaylist;
                    podcast.mAudioService.syncPlaylist();
                    PlaylistAdapter playlistAdapter = (PlaylistAdapter) podcast.getListAdapter();
                    if (playlistAdapter != null) {
                        // The adapter switches to the adopted instance so rows reflect the
                        // service's playlist.
                        playlistAdapter.setPlaylist(currentPlaylist);
                    }
                }
            } else {
                podcast.mAudioService.setPlaylist(podcast.mPlaylist);
                podcast.mAudioService.syncPlaylist();
            }
            podcast.refreshList();
        }
        podcast.invalidateOptionsMenu();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // mAudioService is not reset here; only the flag changes.
        podcast.mServiceConnected = false;
    }
}
