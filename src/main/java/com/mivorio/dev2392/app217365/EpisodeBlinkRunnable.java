/*
 * Toggles the episode's current-time text on each run. It applies the current blinkVisible value
 * and then flips it. Nothing changes while the text view is null.
 */
package com.mivorio.dev2392.app217365;

import android.view.View;

final class EpisodeBlinkRunnable implements Runnable
{
   final Podcast2995_Episode episode;

   EpisodeBlinkRunnable(Podcast2995_Episode episode) {
      this.episode = episode;
   }

   @Override
   public final void run() {
      if(this.episode.currentTimeText != null) {
         if(this.episode.blinkVisible) {
        	 this.episode.currentTimeText.setVisibility(View.VISIBLE);
         } else {
        	 this.episode.currentTimeText.setVisibility(View.INVISIBLE);
         }

         Podcast2995_Episode target = this.episode;
         boolean visible;
         if(!this.episode.blinkVisible) {
            visible = true;
         } else {
            visible = false;
         }

         // Flipping after applying makes the next run show the opposite state, so repeated runs
         // make the text blink.
         target.blinkVisible = visible;
      }

   }
}
