/*
 * Toggles the current-time view between visible and invisible on each run, so posting it
 * repeatedly makes the view blink.
 */
package com.mivorio.dev2392.app217365;

import android.view.View;

final class BlinkRunnable implements Runnable {
   final Podcast3005 activity;

   BlinkRunnable(Podcast3005 activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      if(this.activity.currentTimeView != null) {
         if(this.activity.playlistLoaded) {
            this.activity.currentTimeView.setVisibility(View.VISIBLE);
         } else {
            this.activity.currentTimeView.setVisibility(View.INVISIBLE);
         }

         Podcast3005 target = this.activity;
         boolean toggled;
         // The flag is flipped after it is used, so the next run shows the opposite state. With no
         // time view, nothing changes.
         if(!this.activity.playlistLoaded) {
            toggled = true;
         } else {
            toggled = false;
         }

         target.playlistLoaded = toggled;
      }

   }
}
