/*
 * Self-rescheduling tick that moves the Podcast3003 episode screen's seek bar and time label to
 * the player's position. It does so only while the service is playing or paused on this screen's
 * playlist and track, and reposts progressUpdater one second later while playing.
 */
package com.mivorio.dev2392.app217365;

final class Podcast3003_Episode$ProgressRunnable implements Runnable {
	Podcast3003_Episode$ProgressRunnable(Podcast3003_Episode activity) {
		episode = activity;
	}

	@Override
	public final void run()
	{
		Object value;
		if (episode.seekBar != null) {
			if (episode.audioService != null) {
				// An idle player ends the chain here, without touching the seek bar or posting
				// again.
				if ((!episode.audioService.isPlaying()) && (!episode.audioService.isPaused()))
					return;
				boolean onCurrentTrack;
				if (episode.playlist != null) {
					value = episode.audioService.getPlaylist();
					onCurrentTrack = episode.playlist.isSamePlaylist((Playlist)value);
				}else{
					onCurrentTrack = false;
				}
				if (onCurrentTrack)
					onCurrentTrack = episode.audioService.getCurrentIndex() == episode.currentTrack;
				if (onCurrentTrack) {
					int i = episode.audioService.getPosition();
					// Positions of 0 or below are shown as 0 and "0:00" rather than formatted.
					if (i > 0) {
						episode.seekBar.setProgress(i);
						value = TimeFormatter.formatTime(i);
						episode.setCurrentTime((String)value);
					}else{
						episode.seekBar.setProgress(0);
						episode.setCurrentTime("0:00");
					}
				}
				if (episode.audioService.isPlaying())
					episode.seekBar.postDelayed(episode.progressUpdater, 1000L);
			}
		}
	}
	final Podcast3003_Episode episode;
}
