/*
 * Connects a Podcast2994_Episode to the audio service once Android binds it. The service is stored
 * on the episode, the player UI is refreshed, and then the episode either pushes its own playlist
 * to the service or adopts the service's playlist. A non-matching playlist that is preparing,
 * playing or paused is never replaced. Disconnection clears the bound flag and the service
 * reference, which the episode's other callbacks check before use.
 */
package com.mivorio.dev2392.app217365;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection3 implements ServiceConnection
{
    private final Podcast2994_Episode episode;

    AudioServiceConnection3(Podcast2994_Episode episode)
    {
        this.episode = episode;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service)
    {
        // The binder is cast to ServiceBinder, so a binder of any other type throws
        // ClassCastException here.
        episode.audioService = (AudioService) ((ServiceBinder) service).getService();

        if (episode.audioService != null)
        {
            episode.serviceBound = true;
            episode.updatePlaybackUi();

            if (episode.playlist != null)
            {
                Playlist current = episode.audioService.getPlaylist();

                if (current != null && current.size() != 0)
                {
                    // On a match the episode takes the service's own instance, so both sides share
                    // one object with the same current index and state.
                    if (episode.playlist.matches(current))
                    {
                        episode.playlist = current;
                    }
                    else
                    {
                        // A different playlist that is preparing, playing or paused is left in
                        // place, so this screen never interrupts that playback.
                        if (current.getPlayerState() != PlayerState.Preparing && current.getPlayerState() != PlayerState.Playing && current.getPlayerState() != PlayerState.Paused)
                        {
                            episode.audioService.setPlaylist(episode.playlist);
                            episode.audioService.syncPlaylist();
                        }
                    }
                }
                else
                {
                    episode.audioService.setPlaylist(episode.playlist);
                    episode.audioService.syncPlaylist();
                }

                episode.invalidateOptionsMenu();

                // The paused state is shown only when the service's paused item is the very track
                // this screen displays.
                if (episode.audioService != null && episode.playlist.getCurrentIndex() == episode.trackIndex && episode.audioService.state == PlayerState.Paused)
                {
                    AudioItem item = episode.playlist.getCurrentItem();
                    if (item != null && item.isSameItem(episode.audioService.getCurrentItem()))
                    {
                        episode.updatePlayerState(PlayerState.Paused);
                    }
                }
            }
            else
            {
                Playlist current = episode.audioService.getPlaylist();
                if (current != null && current.size() > 0)
                {
                    if (episode.audioService.getPlayerType() == 2)
                    {
                        final String activityName = episode.getClass().getName();
                        // The owner check also accepts any activity name that contains the owner's
                        // class name, not only an exact match.
                        if (activityName.equals(current.getOwnerClassName()) || activityName.contains(current.getOwnerClassName()))
                        {
                            episode.playlist = current;
                            episode.showTrack(episode.playlist.getCurrentIndex());
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        episode.serviceBound = false;
        episode.audioService = null;
    }
}
