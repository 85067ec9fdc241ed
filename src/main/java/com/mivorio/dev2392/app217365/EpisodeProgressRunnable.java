/*
 * Copies the player's position to the episode's seek bar and time label while playback is playing
 * or paused. It reschedules itself every second, but only while playing.
 */
package com.mivorio.dev2392.app217365;

final class EpisodeProgressRunnable implements Runnable {
	final Podcast2995_Episode episode;

	EpisodeProgressRunnable(Podcast2995_Episode episode) {
		this.episode = episode;
	}

	@Override
	public final void run() {
		if ((this.episode.seekBar != null) && (this.episode.audioService != null)
				&& ((this.episode.audioService.isPlaying()) || (this.episode.audioService.isPaused()))) {
			boolean isCurrent;
			if ((this.episode.playlist != null)
					&& (this.episode.playlist.isSamePlaylist(this.episode.audioService.getPlaylist())) && (this.episode.audioService.getCurrentIndex() == this.episode.trackIndex)) {
				isCurrent = true;
			} else {
				isCurrent = false;
			}
			// The position is shown only when the service is on this episode's playlist and track;
			// otherwise the bar is left as is, though the loop still continues.
			if (isCurrent) {
				int position = this.episode.audioService.getPosition();
				// A position of zero or below shows as 0 on the bar and 0:00 on the label.
				if (position > 0) {
					this.episode.seekBar.setProgress(position);
					this.episode.setCurrentTime(TimeFormatter.formatTime(position));
				} else {
					this.episode.seekBar.setProgress(0);
					this.episode.setCurrentTime("0:00");
				}
			}
			if (this.episode.audioService.isPlaying()) {
				this.episode.seekBar.postDelayed(this.episode.progressUpdater, 1000L);
			}
		}
	}
}
