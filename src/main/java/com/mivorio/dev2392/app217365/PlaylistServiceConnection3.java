package com.mivorio.dev2392.app217365;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaylistServiceConnection3 implements ServiceConnection
{
    PlaylistServiceConnection3(Podcast3003 paramPodcast3003)
    {
        podcast = paramPodcast3003;
    }

    @Override
    public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
    {
        podcast.audioService = (AudioService)((ServiceBinder)paramIBinder).getService();
        podcast.audioServiceConnected = true;
        if ((podcast.playlist != null) && (podcast.audioService != null))
        {
            Playlist localPlaylist = podcast.audioService.getPlaylist();
            // A service with no playlist or an empty one takes this screen's playlist and starts
            // from a reset.
            if ((localPlaylist == null) || (localPlaylist.size() == 0))
            {
                podcast.audioService.setPlaylist(podcast.playlist);
                podcast.audioService.reset();
                podcast.audioService.setActive(true);
            }
            else if (podcast.playlist.isSamePlaylist(localPlaylist))
            {
                // adopt the playlist the service already holds
                podcast.playlist = localPlaylist;
                // Reset and the cache setting are reapplied after adopting the shared instance.
                podcast.audioService.reset();
                podcast.audioService.setActive(true);
                PlaylistAdapter localPlaylistAdapter = (PlaylistAdapter)podcast.getListAdapter();
                if (localPlaylistAdapter != null)
                    localPlaylistAdapter.setPlaylist(localPlaylist);
            }
            // Runs in every case, including a service on another feed, whose playlist is left
            // untouched.
            podcast.startCacheLoadTask();
        }
        // Runs even when no service or playlist was available.
        podcast.invalidateOptionsMenu();
    }

    @Override
    public final void onServiceDisconnected(ComponentName paramComponentName)
    {
        // Only the flag is cleared; audioService keeps its last value.
        podcast.audioServiceConnected = false;
    }

    final Podcast3003 podcast;
}
