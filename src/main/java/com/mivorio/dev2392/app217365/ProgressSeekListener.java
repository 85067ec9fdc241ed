/*
 * Applies user drags of the episode seek bar. It seeks the audio service when the service is on
 * this track, updates the time label, and stores the position in the current file's cache record.
 */
package com.mivorio.dev2392.app217365;

import android.widget.SeekBar;

final class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener
{
    private final Podcast2994_Episode episode;

    ProgressSeekListener(Podcast2994_Episode episode)
    {
        this.episode = episode;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // setProgress calls from code, such as the periodic updater's, arrive with fromUser false
        // and are ignored, so those updates never trigger a seek.
        if (fromUser && episode.audioService != null)
        {
            boolean current = episode.playlist != null && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist());
            if (current && episode.audioService.getCurrentIndex() == episode.trackIndex)
            {
                episode.audioService.seekTo(progress);
            }
            // The label and the cached progress update even when the service is on another track
            // or playlist.
            episode.showCurrentTime(TimeFormatter.formatTime(progress));
            if (episode.cacheService != null)
            {
                episode.cacheService.setProgress(episode.getCurrentFile(), progress);
            }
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
}
