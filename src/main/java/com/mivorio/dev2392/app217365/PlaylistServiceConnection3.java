/*
 * Connects the podcast list screen to the playback service and reconciles playlists. An absent or
 * empty service playlist is replaced by the screen's; a matching one is adopted by the screen and
 * its adapter; any other is left untouched. In both changed cases the player is reset and marked
 * active before the cache load task starts. The options menu is rebuilt on every connect.
 */
package com.mivorio.dev2392.app217365;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaylistServiceConnection3 implements ServiceConnection
{
    PlaylistServiceConnection3(Podcast3003 activity)
    {
        podcast = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        podcast.audioService = (AudioService)((ServiceBinder)binder).getService();
        podcast.audioServiceConnected = true;
        if ((podcast.playlist != null) && (podcast.audioService != null))
        {
            Playlist servicePlaylist = podcast.audioService.getPlaylist();
            if ((servicePlaylist == null) || (servicePlaylist.size() == 0))
            {
                podcast.audioService.setPlaylist(podcast.playlist);
                podcast.audioService.reset();
                podcast.audioService.setActive(true);
            }
            else if (podcast.playlist.isSamePlaylist(servicePlaylist))
            {
                // adopt the playlist the service already holds
                podcast.playlist = servicePlaylist;
                // An adopted playlist is still reset before the player is activated.
                podcast.audioService.reset();
                podcast.audioService.setActive(true);
                PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();
                if (adapter != null)
                    adapter.setPlaylist(servicePlaylist);
            }
            // The cache load starts whenever the screen has a playlist, including when the service
            // holds a different one.
            podcast.startCacheLoadTask();
        }
        podcast.invalidateOptionsMenu();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        // Only the flag is cleared here; audioService keeps its last reference.
        podcast.audioServiceConnected = false;
    }

    final Podcast3003 podcast;
}
