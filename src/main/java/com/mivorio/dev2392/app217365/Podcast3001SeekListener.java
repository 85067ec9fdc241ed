/*
 * Handles seek bar moves on the episode screen and acts only on user touches. The player seeks
 * only when it holds this screen's playlist at trackIndex. The time label and the cache's stored
 * progress for the current URL update on any touch while a service is bound.
 */
package com.mivorio.dev2392.app217365;

import android.widget.SeekBar;

final class Podcast3001SeekListener implements SeekBar.OnSeekBarChangeListener {

    final Podcast3001_Episode episode;

    Podcast3001SeekListener (Podcast3001_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
        // Programmatic setProgress calls, such as the progress runnable's, arrive with fromTouch
        // false and are ignored, so they never trigger a seek.
        if (fromTouch && episode.audioService != null) {
            boolean isCurrent = episode.playlist != null && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist());
            boolean isCurrentTrack = isCurrent && episode.audioService.getCurrentIndex() == episode.trackIndex;
            if (isCurrentTrack) {
                episode.audioService.seekTo(progress);
            }
            episode.setCurrentTime(TimeFormatter.formatTime(progress));
            if (episode.audioCache != null) {
                episode.audioCache.setProgress(episode.getCurrentUrl(), progress);
            }
        }
    }

    /**
     * Touch start and stop need no handling; onProgressChanged does all the work.
     */
    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
