/*
 * On click, starts playback of the current episode in the activity's chosen play mode, then logs a
 * play event to analytics.
 */
package com.mivorio.dev2392.app217365;

import android.view.View;

final class PlayButtonClickListener implements View.OnClickListener {

   final Podcast3005_Episode activity;


   PlayButtonClickListener(Podcast3005_Episode activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      this.activity.playCurrent(this.activity.playMode);
      Analytics.trackEvent("Podcast Episode", "Play", "Podcast3005");
   }
}
