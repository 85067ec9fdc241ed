/*
 * Toggles Podcast2996's current-time view on each run using blinkVisible, then inverts the flag so
 * repeated posts make the view blink.
 */
package com.mivorio.dev2392.app217365;

import android.view.View;

final class PodcastBlinkRunnable implements Runnable
{
   final Podcast2996 podcast;

   PodcastBlinkRunnable(Podcast2996 podcast) {
      this.podcast = podcast;
   }

   @Override
   public final void run() {
      if(this.podcast.currentTimeView != null) {
         if(this.podcast.blinkVisible) {
        	 this.podcast.currentTimeView.setVisibility(View.VISIBLE);
         } else {
        	 this.podcast.currentTimeView.setVisibility(View.INVISIBLE);
         }

         Podcast2996 target = this.podcast;
         boolean visible;
         if(!this.podcast.blinkVisible) {
            visible = true;
         } else {
            visible = false;
         }

         // The flag changes only while the view exists, so a null view freezes the state.
         target.blinkVisible = visible;
      }

   }
}
