/*
 * Copies the playback service's position to the list screen's seek bar and time label, reposting
 * itself every second while playing.
 */
package com.mivorio.dev2392.app217365;

final class ProgressUpdateRunnable implements Runnable {
   final Podcast3005 activity;

   ProgressUpdateRunnable(Podcast3005 activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      if(this.activity.audioService != null) {
         if(this.activity.seekBar != null) {
            int position = this.activity.audioService.getPosition();
            // A position of -1 is passed to the seek bar as is, but the label shows 0:00 rather
            // than a formatted time.
            if(position != -1) {
               this.activity.seekBar.setProgress(position);
               this.activity.setCurrentTime(TimeFormatter.formatTime(position));
            } else {
               this.activity.seekBar.setProgress(position);
               this.activity.setCurrentTime("0:00");
            }

            if(this.activity.audioService.isPlaying()) {
               this.activity.seekBar.postDelayed(this.activity.updateRunnable, 1000L);
            }

         } else {
         }
      }
   }
}
