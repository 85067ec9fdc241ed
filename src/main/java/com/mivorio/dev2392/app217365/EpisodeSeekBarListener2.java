/*
 * Applies user drags on the episode seek bar. It updates the time text and the cache service's
 * stored progress for the current URL, and seeks the player only when the player is on this track.
 */
package com.mivorio.dev2392.app217365;

import android.widget.SeekBar;

final class EpisodeSeekBarListener2
    implements android.widget.SeekBar.OnSeekBarChangeListener
{

    final Podcast2997_Episode episode;

    EpisodeSeekBarListener2(Podcast2997_Episode podcast2997_episode)
    {
        episode = podcast2997_episode;
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser)
    {
        boolean seekPlayer;
        seekPlayer = true;
        // Changes made by code, such as setProgress from the progress runnable, arrive with
        // fromUser false and are ignored. All changes are also ignored while no player is bound.
        if(!fromUser || episode.audioService == null)
            return;
        boolean isCurrentPlaylist;
        if(episode.playlist != null && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist()))
            isCurrentPlaylist = true;
        else
            isCurrentPlaylist = false;
        // Example: dragging on a track the player is not on leaves playback alone but still shows
        // the new time and stores the position in the cache.
        if(!isCurrentPlaylist || episode.audioService.getCurrentIndex() != episode.currentTrackIndex)
            seekPlayer = false;
        if(seekPlayer)
            episode.audioService.seekTo(progress);
        episode.setCurrentTime(TimeFormatter.formatTime(progress));
        if(episode.cacheService != null)
            episode.cacheService.setProgress(episode.getCurrentUrl(), progress);
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar)
    {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar)
    {
    }
}
