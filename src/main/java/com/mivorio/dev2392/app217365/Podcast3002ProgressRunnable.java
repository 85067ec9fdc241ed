/*
 * Copies the audio service position into the Podcast3002 progress bar and time label, and posts
 * mUpdateRunnable again one second later while playing. Unlike the episode screen's version, it
 * does not check which playlist or track is loaded.
 */
package com.mivorio.dev2392.app217365;

final class Podcast3002ProgressRunnable implements Runnable {

    final Podcast3002 podcast;

    Podcast3002ProgressRunnable (Podcast3002 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        if (podcast.mAudioService != null) {
            if (podcast.mProgressBar != null) {
                int position = podcast.mAudioService.getPosition();
                // Only -1 takes the "0:00" branch, and it is still passed to setProgress; 0 and
                // every other value are formatted.
                if (position != -1) {
                    podcast.mProgressBar.setProgress(position);
                    podcast.setCurrentTime(TimeFormatter.formatTime(position));
                } else {
                    podcast.mProgressBar.setProgress(position);
                    podcast.setCurrentTime("0:00");
                }
                if (podcast.mAudioService.isPlaying()) {
                    podcast.mProgressBar.postDelayed(podcast.mUpdateRunnable, 1000L);
                }
            } else {
                // With no progress bar nothing is reposted.
            }
        }
    }
}
