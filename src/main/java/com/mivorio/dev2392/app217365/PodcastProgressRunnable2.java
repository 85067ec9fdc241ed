/*
 * Copies the audio service position to the podcast's seek bar and time label, and reposts itself
 * after 1000 ms while the service is playing.
 */
package com.mivorio.dev2392.app217365;

final class PodcastProgressRunnable2 implements Runnable
{
    final Podcast3004 podcast;

    PodcastProgressRunnable2(Podcast3004 podcast)
    {
        this.podcast = podcast;
    }

    @Override
    public final void run()
    {
        if (this.podcast.audioService == null)
        {
            return;
        }

        if (this.podcast.progressSeekBar != null)
        {
            int duration = this.podcast.audioService.getPosition();

            // -1 is handled as having no position: the bar still receives -1, but the label shows
            // "0:00" instead of a formatted time.
            if (duration != -1)
            {
                this.podcast.progressSeekBar.setProgress(duration);
                this.podcast.setCurrentTime(TimeFormatter.formatTime(duration));
            }
            else
            {
                this.podcast.progressSeekBar.setProgress(duration);
                this.podcast.setCurrentTime("0:00");
            }

            // The chain ends once playback pauses or stops. A null service or a null seek bar also
            // ends it before any repost.
            if (this.podcast.audioService.isPlaying() == true)
            {
                this.podcast.progressSeekBar.postDelayed(this.podcast.progressRunnable, 1000);
            }
        }
        else
        {
        }
    }
}
