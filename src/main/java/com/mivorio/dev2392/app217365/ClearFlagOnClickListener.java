/*
 * Clears the activity's showingTrackInfo flag when a dialog button is pressed, whichever button it
 * is.
 */
package com.mivorio.dev2392.app217365;

import android.content.DialogInterface;

final class ClearFlagOnClickListener implements DialogInterface.OnClickListener {
   final Podcast3005 activity;

   ClearFlagOnClickListener(Podcast3005 activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      this.activity.showingTrackInfo = false;
   }
}
