package com.mivorio.dev2392.app217365;

import android.view.View;

final class ControlClickListener4 implements View.OnClickListener {
   final Podcast3005_Episode activity;

   private ControlClickListener4(Podcast3005_Episode activity) {
      this.activity = activity;
   }

   /**
    * The byte argument only selects this constructor, and its value is ignored.
    */
   ControlClickListener4(Podcast3005_Episode activity, byte unused) {
      this(activity);
   }

   @Override
   public final void onClick(View view) {
      this.activity.handleControlClick();
   }
}
