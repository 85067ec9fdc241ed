/*
 * Applies user drags on the episode seek bar. It seeks the audio service when the service is on
 * this episode's track. In every user case it also updates the time label and stores the position
 * in the cache service for the current file.
 */
package com.mivorio.dev2392.app217365;

import android.widget.SeekBar;

final class EpisodeSeekBarListener4 implements SeekBar.OnSeekBarChangeListener
{
	final Podcast3004_Episode episode;

	EpisodeSeekBarListener4(Podcast3004_Episode episode)
	{
		this.episode = episode;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		// Changes made from code, such as those from the progress runnable, arrive with fromUser
		// false and are ignored. Without a bound audio service, even the label and cache are left
		// alone.
		if ((fromUser == true) && (this.episode.audioService != null))
		{
            boolean match;
            boolean dirty = ((this.episode.playlist != null) && (this.episode.playlist.isSamePlaylist(this.episode.audioService.getPlaylist()) == true));

            if (dirty == true)
            {
                int trackID = this.episode.audioService.getCurrentIndex();

                if (trackID == this.episode.currentTrack)
                {
                    match = true;
                }
                else
                {
                    match = false;
                }
            }
            else
            {
                match = false;
            }

            // When the service is on another track or playlist, no seek happens, but the label and
            // the saved cache progress still take the dragged value.
            if (match == true)
			{
				this.episode.audioService.seekTo(progress);
			}
		
			this.episode.setCurrentTime(TimeFormatter.formatTime(progress));
	
			if (this.episode.audioCacheService != null)
			{
				this.episode.audioCacheService.setProgress(this.episode.getCurrentFile(), progress);
			}
		}
	}

	/**
	 * Touch start and stop need no handling; every change is handled in onProgressChanged.
	 */
	@Override
	public final void onStartTrackingTouch(SeekBar seekbar)
	{

	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekbar)
	{

	}
}
