/*
 * Pauses playback on the episode screen whenever the attached view is clicked; the clicked view
 * itself is ignored.
 */
package com.mivorio.dev2392.app217365;

import android.view.View;

final class ControlClickListener4 implements View.OnClickListener {
   final Podcast3005_Episode activity;

   ControlClickListener4(Podcast3005_Episode activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      this.activity.pausePlayback();
   }
}
