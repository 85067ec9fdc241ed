/*
 * Position tick for the list screen's progress bar that reposts refreshRunnable one second later
 * while the service plays.
 */
package com.mivorio.dev2392.app217365;

final class PodcastProgressUpdater implements Runnable
{
    PodcastProgressUpdater(Podcast3003 paramPodcast3003)
    {
        podcast = paramPodcast3003;
    }

    @Override
    public final void run()
    {
        // Without a service or progress bar, nothing is drawn and nothing is reposted, so the
        // chain stops.
        if (podcast.audioService != null)
        {
            if (podcast.progressBar != null)
            {
                int i = podcast.audioService.getPosition();
                // -1 is the only value shown as "0:00". Every other position, including 0, goes
                // through formatTime.
                if (i != -1)
                {
                    podcast.progressBar.setProgress(i);
                    podcast.setCurrentTime(TimeFormatter.formatTime(i));
                }
                else
                {
                    podcast.progressBar.setProgress(i);
                    podcast.setCurrentTime("0:00");
                }
                if (podcast.audioService.isPlaying())
                    podcast.progressBar.postDelayed(podcast.refreshRunnable, 1000L);
            }
            else
            {
            }
        }
    }

    final Podcast3003 podcast;
}
