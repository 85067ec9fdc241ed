/*
 * Handles user drags on the episode's seek bar. It seeks playback when the episode is the
 * service's current track, and it always updates the time label and the cached progress for the
 * episode's url.
 */
package com.mivorio.dev2392.app217365;

import android.widget.SeekBar;

final class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
    final Podcast2996_Episode episode;

    SeekBarChangeListener(Podcast2996_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        boolean isCurrentTrack = false;
        // Progress changes made by code are ignored, which keeps the bar updates in
        // ProgressUpdateTask from seeking.
        if (fromUser && this.episode.audioService != null) {
            if (this.episode.playlist == null || !this.episode.playlist.isSamePlaylist(this.episode.audioService.getPlaylist())) {
                isCurrentTrack = false;
            } else {
                isCurrentTrack = true;
            }
            // A seek needs both the same playlist and the current index equal to trackIndex.
            if (isCurrentTrack && this.episode.audioService.getCurrentIndex() == this.episode.trackIndex) {
                isCurrentTrack = true;
            } else {
                isCurrentTrack = false;
            }
            if (isCurrentTrack) {
                this.episode.audioService.seekTo(progress);
            }
            // The label and the cache progress are updated even when no seek occurs, so the cache
            // entry records the chosen position for this url.
            this.episode.setCurrentTime(TimeFormatter.formatTime(progress));
            if (this.episode.audioCacheService != null) {
                this.episode.audioCacheService.setProgress(this.episode.getCurrentUrl(), progress);
            }
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
