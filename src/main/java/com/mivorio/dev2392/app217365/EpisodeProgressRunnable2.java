/*
 * Copies the player's position to the episode's seek bar and time text. While the player plays, it
 * reposts episode.progressUpdater on the seek bar every 1000 ms. Nothing happens without a seek
 * bar or a player, or when the player is neither playing nor paused.
 */
package com.mivorio.dev2392.app217365;

final class EpisodeProgressRunnable2
    implements Runnable
{

    final Podcast2997_Episode episode;

    EpisodeProgressRunnable2(Podcast2997_Episode podcast2997_episode)
    {
        episode = podcast2997_episode;
    }

    @Override
    public final void run()
    {
        if(episode.seekBar != null && episode.audioService != null && (episode.audioService.isPlaying() || episode.audioService.isPaused()))
        {
            boolean isCurrentTrack;
            int position;
            if(episode.playlist != null && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist()))
                isCurrentTrack = true;
            else
                isCurrentTrack = false;
            // The bar moves only when the player is on this playlist and on currentTrackIndex;
            // otherwise the run only reschedules itself.
            if(isCurrentTrack && episode.audioService.getCurrentIndex() == episode.currentTrackIndex)
                isCurrentTrack = true;
            else
                isCurrentTrack = false;
            if(isCurrentTrack)
            {
                position = episode.audioService.getPosition();
                // A position of 0 or less sets the bar to 0 and shows 0:00.
                if(position > 0)
                {
                    episode.seekBar.setProgress(position);
                    episode.setCurrentTime(TimeFormatter.formatTime(position));
                } else
                {
                    episode.seekBar.setProgress(0);
                    episode.setCurrentTime("0:00");
                }
            }
            // A paused player gets one update and no repost, which ends the cycle until something
            // posts the runnable again.
            if(episode.audioService.isPlaying())
                episode.seekBar.postDelayed(episode.progressUpdater, 1000L);
        }
    }
}
