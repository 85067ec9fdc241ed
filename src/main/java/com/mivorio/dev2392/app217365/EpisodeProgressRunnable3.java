package com.mivorio.dev2392.app217365;

/**
 * Progress runnable
 *
 */
final class EpisodeProgressRunnable3 implements Runnable
{
	/**Parent activity */
	final Podcast3000_Episode episode;
	
	/**
	 * Constructor
	 * 
	 */
	EpisodeProgressRunnable3(Podcast3000_Episode episode)
	{
		this.episode = episode;
	}

	@Override
	public void run()
	{
		//see if we have a seekbar
		if (episode.seekBar != null)
		{
			// It reposts itself every 1000 ms only while playing. A paused player gets one update
			// and the loop stops until it is posted again.
			if (episode.audioService != null)
			{
				//see if we are playing or paused
				if ((episode.audioService.isPlaying()) || (episode.audioService.isPaused()))
				{
					boolean doPlayback = false;
					// The seekbar follows the service only when it is playing this playlist at
					// this track.
					if ((episode.playlist != null) && (episode.playlist.isSamePlaylist(episode.audioService.getPlaylist())))
					{
						//see if this is the correct track
						if (episode.audioService.getCurrentIndex() == episode.trackIndex)
							doPlayback = true;
					}
					
					//see if we should update playback
					if (doPlayback)
					{
						int time = episode.audioService.getPosition();
						// Positions of zero or below display as 0:00.
						if (time > 0)
						{
							episode.seekBar.setProgress(time);
							String str = TimeFormatter.formatTime(time);
							episode.setCurrentTime(str);
						}
						else
						{
							episode.seekBar.setProgress(0);
							episode.setCurrentTime("0:00");
						}
					}
					
					//see if we should post again
					if (episode.audioService.isPlaying())
						episode.seekBar.postDelayed(episode.seekUpdater, 1000);
				}
			}//if (episode.audioService != null)
		}//if (episode.seekBar != null)
	}
}//final class EpisodeProgressRunnable3 implements Runnable
