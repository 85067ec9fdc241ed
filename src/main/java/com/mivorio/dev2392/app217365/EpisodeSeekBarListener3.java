package com.mivorio.dev2392.app217365;

import android.widget.SeekBar;

/**
 * Seekbar progress listener
 *
 */
final class EpisodeSeekBarListener3 implements SeekBar.OnSeekBarChangeListener
{
	/**Parent activity */
	final Podcast3000_Episode episode;
	
	/**
	 * Constructor 
	 * 
	 */
	EpisodeSeekBarListener3(Podcast3000_Episode episode)
	{
		this.episode = episode;
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{

	}
	
	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{

	}
	
	/**
	 * Only user drags act here; progress set in code also arrives here and is ignored.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		//see if this is a user progress change
		if (fromUser)
		{
			//see if we have an audio service
			if (episode.audioService != null)
			{
				//see if the audio is playing back this item
				boolean doPlayback = false;
				// The player seeks only when it is playing this screen's playlist at this track.
				// Otherwise only the on-screen time and the cached progress move.
				if ((episode.playlist != null) && (episode.playlist.isSamePlaylist(episode.audioService.getPlaylist())))
				{
					if (episode.audioService.getCurrentIndex() == episode.trackIndex)
						doPlayback = true;
				}
				
				//see if we should update playback
				if (doPlayback)
					episode.audioService.seekTo(progress);
				
				//set the current time on screen
				episode.setCurrentTime(TimeFormatter.formatTime(progress));
				
				// The saved progress is what updateProgressFromCache later restores for this file.
				if (episode.audioCacheService != null)
					episode.audioCacheService.setProgress(episode.getCurrentFile(), progress);
			}//if (episode.audioService != null)
		}//if (fromUser)
	}//public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
}//final class EpisodeSeekBarListener3 implements SeekBar.OnSeekBarChangeListener
