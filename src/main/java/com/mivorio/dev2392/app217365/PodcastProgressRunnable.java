/*
 * Copies the audio service's position to Podcast2996's seek bar and time label, and reposts
 * refreshRunnable every second while playing.
 */
package com.mivorio.dev2392.app217365;

final class PodcastProgressRunnable implements Runnable
{
   final Podcast2996 podcast;

   PodcastProgressRunnable(Podcast2996 podcast) {
      this.podcast = podcast;
   }

   @Override
   public final void run() {
      if(this.podcast.audioService != null) {
         if(this.podcast.seekBar != null) {
            int position = this.podcast.audioService.getPosition();
            // A position of -1 is passed to the bar unchanged, and the label shows 0:00.
            if(position != -1) {
               this.podcast.seekBar.setProgress(position);
               String time = Podcast2996.formatTime(position);
               Podcast2996.setCurrentTime(this.podcast, time);
            } else {
               this.podcast.seekBar.setProgress(position);
               Podcast2996.setCurrentTime(this.podcast, "0:00");
            }

            // Rescheduling stops once the player is not playing, so the loop must be posted again
            // from elsewhere.
            if(this.podcast.audioService.isPlaying()) {
               this.podcast.seekBar.postDelayed(this.podcast.refreshRunnable, 1000L);
            }
         } else {
            Podcast2996.access$3000();
         }
      }

   }
}
