package com.mivorio.dev2392.app217365;

/**
 * Copies the player position into the progress bar and reposts updateRunnable every second while
 * playing.
 */
final class Podcast3002ProgressRunnable implements Runnable {

    final Podcast3002 podcast;

    Podcast3002ProgressRunnable (Podcast3002 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        if (podcast.audioService != null) {
            if (podcast.progressBar != null) {
                int position = podcast.audioService.getPosition();
                // A position of -1 goes to the bar as is, but the label shows 0:00.
                if (position != -1) {
                    podcast.progressBar.setProgress(position);
                    podcast.setCurrentTime(Podcast3002.formatTime(position));
                } else {
                    podcast.progressBar.setProgress(position);
                    podcast.setCurrentTime("0:00");
                }
                if (podcast.audioService.isPlaying()) {
                    podcast.progressBar.postDelayed(podcast.updateRunnable, 1000L);
                }
            } else {
                // With no progress bar, the UI is rebuilt instead and nothing is reposted.
                podcast.refreshUi();
            }
        }
    }
}
