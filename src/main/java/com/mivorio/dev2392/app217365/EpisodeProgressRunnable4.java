/*
 * Copies the audio service position to the episode's seek bar and time label. It reposts itself
 * every 1000 ms while the service is playing.
 */
package com.mivorio.dev2392.app217365;

final class EpisodeProgressRunnable4 implements Runnable 
{
	final Podcast3004_Episode episode;

	EpisodeProgressRunnable4(Podcast3004_Episode episode)
	{
		this.episode = episode;
	}

	@Override
	public final void run()
	{
		if ((this.episode.seekBar != null) && (this.episode.audioService != null))
		{
			if ((this.episode.audioService.isPlaying() == true) || (this.episode.audioService.isPaused() == true))
			{
                boolean match;
				// The service must hold this episode's playlist and be on currentTrack. If not,
				// the bar and label are left as they are.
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

				if (match == true)
				{
					int duration = this.episode.audioService.getPosition();

					// Any positive position is set on the bar and formatted for the label. A
					// position of 0 or below resets the bar to 0 and shows "0:00".
					if (duration > 0)
					{
    					this.episode.seekBar.setProgress(duration);

    					this.episode.setCurrentTime(TimeFormatter.formatTime(duration));
					}
					else
					{
    					this.episode.seekBar.setProgress(0);

    					this.episode.setCurrentTime("0:00");			
					}
				}
	
				if (this.episode.audioService.isPlaying() == true)
				{
					// The repost is not tied to the track match, so the loop keeps running on
					// another track and ends only when the service stops playing.
					this.episode.seekBar.postDelayed(this.episode.progressUpdater, 1000);
				}
			}
		}
	}
}
