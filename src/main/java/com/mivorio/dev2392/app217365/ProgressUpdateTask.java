/*
 * Moves the episode's seek bar and time label to the service's position while this episode is the
 * service's current track, and repeats every second while playing.
 */
package com.mivorio.dev2392.app217365;

final class ProgressUpdateTask implements Runnable {
    final Podcast2996_Episode episode;

    ProgressUpdateTask(Podcast2996_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void run() {
        boolean isCurrentTrack = true;
        if (this.episode.seekBar != null && this.episode.audioService != null) {
            int position;
            // Nothing is done while the service is neither playing nor paused, which also ends the
            // update loop.
            if (this.episode.audioService.isPlaying() || this.episode.audioService.isPaused()) {
                if (this.episode.playlist != null && this.episode.playlist.isSamePlaylist(this.episode.audioService.getPlaylist())) {
                    isCurrentTrack = true;
                } else {
                    isCurrentTrack = false;
                }
                // The episode counts as current only when the service holds the same playlist and
                // its current index equals trackIndex.
                if (!(isCurrentTrack && this.episode.audioService.getCurrentIndex() == this.episode.trackIndex)) {
                    isCurrentTrack = false;
                }
                if (isCurrentTrack) {
                    position = this.episode.audioService.getPosition();
                    // A position of zero or below shows as progress 0 and "0:00".
                    if (position > 0) {
                        this.episode.seekBar.setProgress(position);
                        this.episode.setCurrentTime(TimeFormatter.formatTime(position));
                    } else {
                        this.episode.seekBar.setProgress(0);
                        this.episode.setCurrentTime("0:00");
                    }
                }
                // The runnable is reposted even when this episode is not the current track, as
                // long as the service is playing.
                if (this.episode.audioService.isPlaying()) {
                    this.episode.seekBar.postDelayed(this.episode.seekUpdater, 1000);
                }
            }
        }
    }
}
