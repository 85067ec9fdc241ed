/*
 * Handles user drags on the episode seek bar. It seeks the player only when the player is on this
 * episode's playlist and track. In every case it updates the time label and stores the progress in
 * the cache under the current URI.
 */
package com.mivorio.dev2392.app217365;

import android.widget.SeekBar;

final class EpisodeSeekBarListener implements SeekBar.OnSeekBarChangeListener
{
   final Podcast2995_Episode episode;

   EpisodeSeekBarListener(Podcast2995_Episode episode) {
      this.episode = episode;
   }

   @Override
   public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	   boolean isCurrent;
      // Progress changes made by code, such as those from the progress runnable, are ignored, and
      // nothing happens while no audio service is bound.
      if(fromUser && this.episode.audioService != null) {
         if(this.episode.playlist != null && this.episode.playlist.isSamePlaylist(this.episode.audioService.getPlaylist())) {
            isCurrent = true;
         } else {
            isCurrent = false;
         }

         if(isCurrent && this.episode.audioService.getCurrentIndex() == this.episode.trackIndex) {
            isCurrent = true;
         } else {
            isCurrent = false;
         }

         if(isCurrent) {
            this.episode.audioService.seekTo(progress);
         }

         this.episode.setCurrentTime(TimeFormatter.formatTime(progress));
         // Progress is stored even when the player is not seeked, so this episode's position is
         // kept for its own track.
         if(this.episode.cacheService != null) {
            this.episode.cacheService.setProgress(this.episode.getCurrentUri(), progress);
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
