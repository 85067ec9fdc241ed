/*
 * When the dialog is cancelled, this stops a running track-info lookup, allowing it to be
 * interrupted, and clears the pending item and the dialog with id 3.
 */
package com.mivorio.dev2392.app217365;

import android.content.DialogInterface;

final class CancelTaskOnCancelListener2 implements DialogInterface.OnCancelListener {
   final Podcast3005 activity;

   CancelTaskOnCancelListener2(Podcast3005 activity) {
      this.activity = activity;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      if(this.activity.trackInfoTask != null) {
         this.activity.trackInfoTask.cancel(true);
         this.activity.trackInfoTask = null;
         this.activity.pendingTrackItem = null;
         this.activity.removeDialog(3);
      }
   }
}
