/*
 * Closes the dialog with id 3 and shows a long toast saying track info could not be found for the
 * item.
 */
package com.mivorio.dev2392.app217365;

import android.widget.Toast;

final class UnableTrackInfoRunnable implements Runnable {
   final Podcast3005 activity;

   UnableTrackInfoRunnable(Podcast3005 activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      this.activity.removeDialog(3);
      Toast.makeText(this.activity, "Unable to get track info for that item.", Toast.LENGTH_LONG).show();
   }
}
