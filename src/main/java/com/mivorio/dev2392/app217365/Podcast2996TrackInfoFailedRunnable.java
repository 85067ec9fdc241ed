/*
 * Closes dialog 3 and shows a long toast saying track info is unavailable; unlike the error
 * runnable, no info dialog opens.
 */
package com.mivorio.dev2392.app217365;

import android.widget.Toast;

final class Podcast2996TrackInfoFailedRunnable implements Runnable
{
   final Podcast2996 podcast;

   Podcast2996TrackInfoFailedRunnable(Podcast2996 podcast) {
      this.podcast = podcast;
   }

   @Override
   public final void run() {
      this.podcast.removeDialog(3);
      Toast.makeText(this.podcast, "Unable to get track info for that item.", Toast.LENGTH_LONG).show();
   }
}
