/*
 * Copies the audio service position into the episode's seek bar and time label. It reposts
 * episode.seekUpdateTask one second later while playback continues. Nothing is touched unless the
 * service is playing or paused; the bar moves only when the service holds this screen's playlist
 * at trackIndex.
 */
package com.mivorio.dev2392.app217365;

final class Podcast3001ProgressRunnable implements Runnable {

    final Podcast3001_Episode episode;

    Podcast3001ProgressRunnable (Podcast3001_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void run() {
        if (episode.seekBar != null && episode.audioService != null &&
            (episode.audioService.isPlaying() || episode.audioService.isPaused())) {
            boolean isCurrent = episode.playlist != null && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist());
            boolean isCurrentTrack = isCurrent && episode.audioService.getCurrentIndex() == episode.trackIndex;
            if (isCurrentTrack) {
                int position = episode.audioService.getPosition();
                // Zero or a negative position, such as -1, shows 0 and "0:00" instead of a
                // formatted time.
                if (position > 0) {
                    episode.seekBar.setProgress(position);
                    episode.setCurrentTime(TimeFormatter.formatTime(position));
                } else {
                    episode.seekBar.setProgress(0);
                    episode.setCurrentTime("0:00");
                }
            }
            // The repost is conditioned on playing, so a paused run updates once and the
            // one-second cycle stops.
            if (episode.audioService.isPlaying()) {
                episode.seekBar.postDelayed(episode.seekUpdateTask, 1000L);
            }
        }
    }
}
