/*
 * Updates the episode seek bar and time label from the playback service, and reposts itself every
 * second while playing.
 */
package com.mivorio.dev2392.app217365;

final class EpisodeProgressRunnable5 implements Runnable {
   final Podcast3005_Episode activity;

   EpisodeProgressRunnable5(Podcast3005_Episode activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      if(this.activity.seekBar != null && this.activity.audioService != null && (this.activity.audioService.isPlaying() || this.activity.audioService.isPaused())) {
         boolean isCurrentPlaylist;
         if(this.activity.playlist != null && this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist())) {
            isCurrentPlaylist = true;
         } else {
            isCurrentPlaylist = false;
         }

         // Only the service's current episode in the same playlist moves the bar. A position of
         // zero or less shows 0:00; for example, -1 gives progress 0.
         if(isCurrentPlaylist && this.activity.audioService.getCurrentIndex() == this.activity.trackIndex) {
            int position = this.activity.audioService.getPosition();
            if(position > 0) {
               this.activity.seekBar.setProgress(position);
               this.activity.setCurrentTime(TimeFormatter.formatTime(position));
            } else {
               this.activity.seekBar.setProgress(0);
               this.activity.setCurrentTime("0:00");
            }
         }

         // When paused, the bar is updated once and the ticker stops, since no repost is made.
         if(this.activity.audioService.isPlaying()) {
            this.activity.seekBar.postDelayed(this.activity.progressRunnable, 1000L);
         }
      }

   }
}
