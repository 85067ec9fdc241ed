package com.mivorio.dev2392.app217365;

import android.view.View;

final class PlayButtonClickListener implements View.OnClickListener {

   final Podcast3005_Episode activity;


   private PlayButtonClickListener(Podcast3005_Episode activity) {
      this.activity = activity;
   }

   /**
    * The byte argument only selects this constructor, and its value is ignored.
    */
   PlayButtonClickListener(Podcast3005_Episode activity, byte unused) {
      this(activity);
   }

   @Override
   public final void onClick(View view) {
      // Playback starts before the analytics event, so a failing play call logs nothing.
      Podcast3005_Episode.playEpisode(this.activity, this.activity.episodeData);
      Analytics.trackEvent("Podcast Episode", "Play", "Podcast3005");
   }
}
