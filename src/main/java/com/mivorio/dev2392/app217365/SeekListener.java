/*
 * Handles seek bar drags on the Podcast3003 episode screen and ignores progress changes that did
 * not come from the user.
 */
package com.mivorio.dev2392.app217365;

import android.widget.SeekBar;

final class SeekListener implements SeekBar.OnSeekBarChangeListener {
    SeekListener(Podcast3003_Episode activity) {
        episode = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        if ((fromUser) && (episode.audioService != null))
        {
            boolean samePlaylist = (episode.playlist != null) && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist());
            boolean isCurrentTrack = samePlaylist;
            if (samePlaylist)
                isCurrentTrack = episode.audioService.getCurrentIndex() == episode.currentTrack;
            // The player seeks only if it holds this playlist and is on this track. Otherwise only
            // the label and the stored progress change.
            if (isCurrentTrack)
                episode.audioService.seekTo(progress);
            episode.setCurrentTime(TimeFormatter.formatTime(progress));
            // Progress is saved for the current item's URL whether or not the player seeked, so a
            // drag made while another track plays is still recorded.
            if (episode.cacheService != null)
                episode.cacheService.setProgress(episode.getCurrentItemUrl(), progress);
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar)
    {
    }

    final Podcast3003_Episode episode;
}
