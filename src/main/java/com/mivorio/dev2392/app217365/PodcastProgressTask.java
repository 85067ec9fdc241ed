/*
 * Updates the podcast's progress bar and current-time label from the playback position, and
 * reposts itself every second while audio is playing.
 */
package com.mivorio.dev2392.app217365;

final class PodcastProgressTask implements Runnable {
    final Podcast2997 podcast;

    PodcastProgressTask(Podcast2997 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        if (this.podcast.audioService != null) {
            int i;
            if (this.podcast.progressBar != null) {
                i = this.podcast.audioService.getPosition();
                // A position of -1 is written to the bar as it is, and the label shows "0:00". Any
                // other value is shown formatted by TimeFormatter.
                if (i != -1) {
                    this.podcast.progressBar.setProgress(i);
                    this.podcast.setCurrentTime(TimeFormatter.formatTime(i));
                } else {
                    this.podcast.progressBar.setProgress(i);
                    this.podcast.setCurrentTime("0:00");
                }
                if (this.podcast.audioService.isPlaying()) {
                    // Rescheduling happens only while playing, so the one-second loop ends on
                    // pause or stop and has to be posted again to resume.
                    this.podcast.progressBar.postDelayed(this.podcast.updateRunnable, 1000);
                }
            } else {
            }
        }
    }
}
