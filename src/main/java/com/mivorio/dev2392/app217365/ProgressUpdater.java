/*
 * Runnable for the Podcast2994 screen that copies the audio service position to the progress bar
 * and time label. It reposts updateRunnable every second while the service is playing.
 */
package com.mivorio.dev2392.app217365;

final class ProgressUpdater implements Runnable
{
    private final Podcast2994 podcast;

    ProgressUpdater(Podcast2994 podcast)
    {
        super();
        this.podcast = podcast;
    }

    @Override
    public final void run()
    {
        if (podcast.audioService != null)
        {
            if (podcast.progressBar != null)
            {
                int p = podcast.audioService.getPosition();

                // A position of -1 shows 0:00 as the time, while any other value is formatted by
                // TimeFormatter.
                if (p != -1)
                {
                    podcast.progressBar.setProgress(p);
                    podcast.showCurrentTime(TimeFormatter.formatTime(p));
                }
                else
                {
                    podcast.progressBar.setProgress(p);
                    podcast.showCurrentTime("0:00");
                }

                if (podcast.audioService.isPlaying())
                {
                    podcast.progressBar.postDelayed(podcast.updateRunnable, 1000);
                }
            }
            else
            {
                // Without a progress bar, updates are stopped through the screen instead of being
                // reposted.
                podcast.stopProgressUpdates();
            }
        }
    }
}
