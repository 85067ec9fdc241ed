/*
 * Connects Podcast2998 to the audio player service and marks it bound. When the screen has a
 * playlist, it hands it to an empty player or adopts a matching player playlist, then starts a
 * cache sync. The options menu is rebuilt on every connect.
 */
package com.mivorio.dev2392.app217365;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaylistPlayerConnection
    implements ServiceConnection
{

    final Podcast2998 podcast;

    PlaylistPlayerConnection(Podcast2998 podcast2998)
    {
        podcast = podcast2998;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        podcast.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        podcast.audioServiceBound = true;
        if(podcast.playlist != null && podcast.audioService != null)
        {
            Playlist playlist = podcast.audioService.getPlaylist();
            if(playlist == null || playlist.size() == 0)
            {
                // A service with no playlist, or an empty one, takes this screen's playlist, and
                // auto-advance is turned on.
                podcast.audioService.setPlaylist(podcast.playlist);
                podcast.audioService.syncPlaylist();
                AudioService service = podcast.audioService;
                service.setActive(true);
            } else
            if(podcast.playlist.matches(playlist))
            {
                podcast.playlist = playlist;
                podcast.audioService.syncPlaylist();
                AudioService service = podcast.audioService;
                service.setActive(true);
                PlaylistAdapter playlistadapter = (PlaylistAdapter)podcast.getListAdapter();
                if(playlistadapter != null)
                    playlistadapter.setPlaylist(playlist);
            }
            // The cache sync also runs when the player holds an unrelated playlist, which is left
            // in place.
            podcast.startCacheSync();
        }
        podcast.invalidateOptionsMenu();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        // Only the bound flag is cleared; podcast.audioService keeps its last reference.
        podcast.audioServiceBound = false;
    }
}
