/*
 * Pushes the player's position to Podcast2998's seek bar and time text. While the player plays, it
 * reposts podcast.updateRunnable every 1000 ms.
 */
package com.mivorio.dev2392.app217365;

final class PlaybackProgressRunnable
    implements Runnable
{

    final Podcast2998 podcast;

    PlaybackProgressRunnable(Podcast2998 podcast2998)
    {
        podcast = podcast2998;
    }

    @Override
    public final void run()
    {
        if(podcast.audioService != null)
        {
            if(podcast.seekBar != null)
            {
                int position = podcast.audioService.getPosition();
                // A position of -1 shows 0:00, while the bar itself is given the -1 value.
                if(position != -1)
                {
                    podcast.seekBar.setProgress(position);
                    podcast.setCurrentTime(TimeFormatter.formatTime(position));
                } else
                {
                    podcast.seekBar.setProgress(position);
                    podcast.setCurrentTime("0:00");
                }
                // Because rescheduling happens only while playing, a paused or stopped player gets
                // one last update and the cycle ends.
                if(podcast.audioService.isPlaying())
                    podcast.seekBar.postDelayed(podcast.updateRunnable, 1000L);
            } else
            {
                // Without a seek bar the update is not rescheduled.
            }
        }
    }
}
