/*
 * Binds a Podcast2995 list screen to the audio service and reconciles playlists. If the service
 * holds a matching playlist, the screen adopts it. If the service holds none or an empty one, the
 * screen's playlist is pushed to it. A different non-empty playlist is left alone. A
 * PodcastCacheRefreshTask then runs whenever both a playlist and the service exist.
 */
package com.mivorio.dev2392.app217365;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaylistServiceConnection implements ServiceConnection
{
    private final Podcast2995 podcast;

    PlaylistServiceConnection(Podcast2995 podcast)
    {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service)
    {
        podcast.audioService = (AudioService) ((ServiceBinder) service).getService();
        podcast.serviceBound = true;

        if (podcast.playlist != null && podcast.audioService != null)
        {
            Playlist current = podcast.audioService.getPlaylist();

            if (current != null && current.size() != 0)
            {
                // A matching playlist is adopted, prepared, marked active and passed to the
                // adapter.
                if (podcast.playlist.matches(current))
                {
                    podcast.playlist = current;
                    podcast.audioService.syncPlaylist();
                    podcast.audioService.setActive(true);

                    PlaylistAdapter pa = ((PlaylistAdapter) podcast.getListAdapter());
                    if (pa != null)
                    {
                        pa.setPlaylist(current);
                    }
                }
            }
            else
            {
                // A missing or empty service playlist is replaced by this screen's playlist, which
                // is then synced and marked active.
                podcast.audioService.setPlaylist(podcast.playlist);
                podcast.audioService.syncPlaylist();
                podcast.audioService.setActive(true);
            }

            podcast.playlistCacheLoader = new PodcastCacheRefreshTask(podcast);
            podcast.playlistCacheLoader.execute();
        }

        // The options menu is rebuilt even when no playlist is set.
        podcast.invalidateOptionsMenu();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        // Only the bound flag is cleared, and audioService keeps its last reference.
        podcast.serviceBound = false;
    }
}
