/*
 * Runnable that moves the episode's seek bar and time label to the audio service position, then
 * reposts itself a second later while the service is playing.
 */
package com.mivorio.dev2392.app217365;

final class EpisodeProgressUpdater implements Runnable
{
    private final Podcast2994_Episode episode;

    EpisodeProgressUpdater(Podcast2994_Episode episode)
    {
        this.episode = episode;
    }

    @Override
    public final void run()
    {
        // Runs only when there is a seek bar and a service that is playing or paused; a paused
        // service gets one update and no repost.
        if (episode.seekBar != null && episode.audioService != null && (episode.audioService.isPlaying() || episode.audioService.isPaused()))
        {
            boolean current = episode.playlist != null && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist());
            // The position is shown only when the service is on this screen's playlist at this
            // track, so another track's position never appears here.
            if (current && episode.audioService.getCurrentIndex() == episode.trackIndex)
            {
                int p = episode.audioService.getPosition();
                // Zero or negative positions set the bar to 0 and show 0:00.
                if (p > 0)
                {
                    episode.seekBar.setProgress(p);
                    episode.showCurrentTime(TimeFormatter.formatTime(p));
                }
                else
                {
                    episode.seekBar.setProgress(0);
                    episode.showCurrentTime("0:00");
                }
            }

            if (episode.audioService.isPlaying())
            {
                // positionUpdater is reposted one second later only while playing, so a pause ends
                // the cycle after this pass.
                episode.seekBar.postDelayed(episode.positionUpdater, 1000);
            }
        }
    }
}
