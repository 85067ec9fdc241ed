/*
 * Connects Podcast2997_Episode to the audio player service and settles which playlist the two
 * share. When the episode has its own playlist, it hands it to an empty player, adopts the
 * player's instance when they match, or replaces a non-matching one only when that player is idle.
 * Without a playlist of its own, it takes over the player's playlist when that playlist's owner
 * name fits this class. Disconnect clears the service and the bound flag.
 */
package com.mivorio.dev2392.app217365;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodePlayerConnection
    implements ServiceConnection
{

    final Podcast2997_Episode episode;

    EpisodePlayerConnection(Podcast2997_Episode podcast2997_episode)
    {
        episode = podcast2997_episode;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        episode.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        if(episode.audioService != null)
        {
            episode.audioServiceBound = true;
            episode.syncPlayback();
            if(episode.playlist != null)
            {
                Playlist playlist = episode.audioService.getPlaylist();
                if(playlist == null || playlist.size() == 0)
                {
                    episode.audioService.setPlaylist(episode.playlist);
                    episode.audioService.syncPlaylist();
                } else
                if(episode.playlist.matches(playlist))
                {
                    // After this assignment the episode and the player share one Playlist object,
                    // so later changes the player makes to it are seen through episode.playlist.
                    episode.playlist = playlist;
                } else
                if(playlist.getPlayerState() != PlayerState.Preparing && playlist.getPlayerState() != PlayerState.Playing && playlist.getPlayerState() != PlayerState.Paused)
                {
                    episode.audioService.setPlaylist(episode.playlist);
                    episode.audioService.syncPlaylist();
                }
                episode.invalidateOptionsMenu();
                // Blinking starts only when the player is paused on this episode's track: the
                // playlist index must equal currentTrackIndex, and the current item must match the
                // player's.
                if(episode.audioService != null && episode.playlist.getCurrentIndex() == episode.currentTrackIndex && episode.audioService.state == PlayerState.Paused)
                {
                    AudioItem audioitem = episode.playlist.getCurrentItem();
                    if(audioitem != null && audioitem.isSameItem(episode.audioService.getCurrentItem()))
                        episode.startBlinking();
                }
            } else
            {
                Playlist servicePlaylist = episode.audioService.getPlaylist();
                // The player's playlist is adopted only if it is non-empty, the player type is 2,
                // and the owner name equals this class's name or is contained in it. For instance,
                // a bare class name stored as the owner still matches the fully qualified name
                // from getName().
                if(servicePlaylist != null && servicePlaylist.size() > 0 && episode.audioService.getPlayerType() == 2)
                {
                    String className = episode.getClass().getName();
                    if(className.equals(servicePlaylist.getOwnerClassName()) || className.contains(servicePlaylist.getOwnerClassName()))
                    {
                        episode.playlist = servicePlaylist;
                        episode.showTrack(episode.playlist.getCurrentIndex());
                    }
                }
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        episode.audioServiceBound = false;
        episode.audioService = null;
    }
}
