/*
 * Makes the episode screen's current-time view blink: each run shows or hides it according to
 * blinkVisible, then flips the flag.
 */
package com.mivorio.dev2392.app217365;

import android.view.View;

final class EpisodeBlinkRunnable5 implements Runnable {
   final Podcast3005_Episode activity;

   EpisodeBlinkRunnable5(Podcast3005_Episode activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      if(this.activity.currentTimeView != null) {
         if(this.activity.blinkVisible) {
            this.activity.currentTimeView.setVisibility(View.VISIBLE);
         } else {
            this.activity.currentTimeView.setVisibility(View.INVISIBLE);
         }

         Podcast3005_Episode target = this.activity;
         boolean toggled;
         // Flipping after setting visibility means the next run shows the opposite state; without
         // a time view, the flag stays as it is.
         if(!this.activity.blinkVisible) {
            toggled = true;
         } else {
            toggled = false;
         }

         target.blinkVisible = toggled;
      }

   }
}
