/*
 * Handles moves of the episode seek bar. A user move seeks the player when this episode is the one
 * playing, updates the time label and stores the new progress in the cache service.
 */
package com.mivorio.dev2392.app217365;

import android.widget.SeekBar;

final class EpisodeSeekBarListener5 implements SeekBar.OnSeekBarChangeListener {
   final Podcast3005_Episode activity;

   EpisodeSeekBarListener5(Podcast3005_Episode activity) {
      this.activity = activity;
   }

   @Override
   public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      // Changes made by code, such as the progress ticker's setProgress calls, have fromUser false
      // and cause no seek.
      if(fromUser && this.activity.audioService != null) {
         boolean isCurrentPlaylist;
         if(this.activity.playlist != null && this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist())) {
            isCurrentPlaylist = true;
         } else {
            isCurrentPlaylist = false;
         }

         boolean isCurrentEpisode;
         if(isCurrentPlaylist && this.activity.audioService.getCurrentIndex() == this.activity.trackIndex) {
            isCurrentEpisode = true;
         } else {
            isCurrentEpisode = false;
         }

         if(isCurrentEpisode) {
            this.activity.audioService.seekTo(progress);
         }

         // The label and saved progress update even when another episode is playing.
         this.activity.setCurrentTime(TimeFormatter.formatTime(progress));
         if(this.activity.audioCacheService != null) {
            this.activity.audioCacheService.setProgress(this.activity.getCurrentFile(), progress);
         }
      }

   }

   @Override
   public final void onStartTrackingTouch(SeekBar seekBar) {}

   @Override
   public final void onStopTrackingTouch(SeekBar seekBar) {}
}
