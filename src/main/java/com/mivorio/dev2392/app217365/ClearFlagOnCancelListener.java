/*
 * Clears the activity's showingTrackInfo flag when the dialog is cancelled, so the track-info
 * dialog is no longer recorded as showing.
 */
package com.mivorio.dev2392.app217365;

import android.content.DialogInterface;

final class ClearFlagOnCancelListener implements DialogInterface.OnCancelListener {
   final Podcast3005 activity;

   ClearFlagOnCancelListener(Podcast3005 activity) {
      this.activity = activity;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      this.activity.showingTrackInfo = false;
   }
}
