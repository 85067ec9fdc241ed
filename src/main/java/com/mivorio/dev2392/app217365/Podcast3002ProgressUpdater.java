/*
 * Self-rescheduling tick that moves the episode screen's seek bar and time label to the player's
 * position. They change only while the service is playing or paused on this screen's playlist and
 * track. While playing, it posts positionUpdater again one second later, so a paused or stopped
 * player ends the chain.
 */
package com.mivorio.dev2392.app217365;

final class Podcast3002ProgressUpdater implements Runnable {
    Podcast3002ProgressUpdater(Podcast3002_Episode activity) {
        episode = activity;
    }

    @Override
    public final void run() {
        int i;
        if (episode.seekBar != null && episode.audioService != null && (episode.audioService.isPlaying() || episode.audioService.isPaused())) {
            boolean onCurrentTrack;
            if (episode.playlist != null && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist()))
                onCurrentTrack = true;
            else
                onCurrentTrack = false;
            if (onCurrentTrack && episode.audioService.getCurrentIndex() == episode.currentTrack) {
                onCurrentTrack = true;
            } else {
                onCurrentTrack = false;
            }
            if (onCurrentTrack) {
                i = episode.audioService.getPosition();
                // Positions of 0 or below show as 0 and "0:00". A position of 65000 goes to
                // setProgress(65000) and formatTime(65000).
                if (i > 0) {
                    episode.seekBar.setProgress(i);
                    episode.setCurrentTime(TimeFormatter.formatTime(i));
                } else {
                    episode.seekBar.setProgress(0);
                    episode.setCurrentTime("0:00");
                }
            }
            // Rescheduling depends only on isPlaying, so the tick keeps running while another
            // track plays, without touching the bar.
            if (episode.audioService.isPlaying())
                episode.seekBar.postDelayed(episode.positionUpdater, 1000L);
        }
    }

    final Podcast3002_Episode episode;
}
